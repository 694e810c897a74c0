// Stand-in for the server's entities: a position, an age and a data container.
package standin;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;

abstract class EntityImpl implements Entity {
    final UUID id;
    Location location;
    int ticksLived;
    private final Pdc data = new Pdc();

    EntityImpl(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public Location getLocation() { return location; }

    @Override
    public int getTicksLived() { return ticksLived; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return location.getWorld().getNearbyEntities(BoundingBox.of(location, x, y, z)).stream()
                .filter(entity -> entity != this).toList();
    }

    static class Minecart extends EntityImpl implements HopperMinecart {
        Minecart(Location location) {
            super(UUID.randomUUID(), location);
        }

        /**
         * The cart's inventory holds no items, only the cart as its holder.
         */
        @Override
        public Inventory getInventory() { return () -> this; }
    }

    static class Tnt extends EntityImpl implements TNTPrimed {
        private final Entity source;

        Tnt(Location location, Entity source) {
            super(UUID.randomUUID(), location);
            this.source = source;
        }

        @Override
        public Entity getSource() { return source; }
    }
}
