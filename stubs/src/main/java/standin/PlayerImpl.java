// Stand-in for the server's players; the player is its own inventory, holding one item in the main hand.
package standin;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class PlayerImpl extends EntityImpl implements Player, PlayerInventory {
    private final String name;
    private final PrintStream out;
    Set<String> permissions = Set.of();
    boolean online, sneaking;
    GameMode mode = GameMode.SURVIVAL;
    Material held = Material.AIR;
    float yaw, pitch;

    PlayerImpl(String name, UUID id, Location location, PrintStream out) {
        super(id, location);
        this.name = name;
        this.out = out;
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public boolean isSneaking() { return sneaking; }

    @Override
    public GameMode getGameMode() { return mode; }

    @Override
    public PlayerInventory getInventory() { return this; }

    @Override
    public InventoryHolder getHolder() { return this; }

    @Override
    public ItemStack getItemInMainHand() { return new ItemStack(held); }

    @Override
    public Location getEyeLocation() {
        // The height stays 1.62 even while sneaking, when the server lowers the eyes.
        Location eye = new Location(location.getWorld(), location.getX(), location.getY() + 1.62, location.getZ());
        eye.setYaw(yaw);
        eye.setPitch(pitch);
        return eye;
    }

    // A chat component prints as its plain text, each click event's command after it in braces.
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                PlayerImpl.this.sendMessage(plain(component));
            }
        };
    }

    private static String plain(BaseComponent component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent part ? part.getText() : "");
        if (component.getClickEvent() != null) {
            text.append('{').append(component.getClickEvent().getValue()).append('}');
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(extra -> text.append(plain(extra)));
        }
        return text.toString();
    }
}
