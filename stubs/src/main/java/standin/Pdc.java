// Stand-in for the server's persistent data container: a map of key to value.
package standin;

import java.util.LinkedHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

class Pdc extends LinkedHashMap<NamespacedKey, Object> implements PersistentDataContainer {
    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        // The type is never checked, while Bukkit throws if the stored value has another type.
        return (C) get(key);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return containsKey(key);
    }

    @Override
    public void remove(NamespacedKey key) {
        super.remove(key);
    }
}
