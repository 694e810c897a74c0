// Stand-in for the Minecraft server, which is not rebuilt here: one world named "world" with its blocks,
// players and entities, the plug-in that plugin.yml names, and a console reading one action a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;
import org.yaml.snakeyaml.Yaml;

public class Console implements Server, World, PluginManager, BukkitScheduler {
    private record Handler(Listener listener, Method method) { }

    private record Task(long due, Runnable run) implements BukkitTask { }

    private final PrintStream out;
    private final File pluginsFolder;
    private final Map<List<Integer>, BlockImpl> blocks = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final List<EntityImpl> entities = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private JavaPlugin plugin;
    private long tick;

    public Console(PrintStream out, File pluginsFolder) {
        this.out = out;
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception {
        new Console(System.out, new File("plugins")).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    // Loads and enables the plug-in that plugin.yml names, then carries out each action read.
    @SuppressWarnings("unchecked")
    public void run(BufferedReader in) throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, command) ->
                commands.put(label, new Command(label, String.valueOf(command.get("usage")))));
        plugin.onEnable();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            try {
                act(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
        }
    }

    private void act(String[] a) {
        switch (a[0]) {
            case "join" -> {
                PlayerImpl known = players.get(a[1].toLowerCase());
                PlayerImpl player = new PlayerImpl(a[1], known == null ? new UUID(0, players.size() + 1) : known.id,
                        new Location(this, 0.5, 64, 0.5), out);
                player.permissions = Set.of(Arrays.copyOfRange(a, 2, a.length));
                player.online = true;
                entities.remove(known);
                entities.add(player);
                players.put(a[1].toLowerCase(), player);
            }
            case "quit" -> {
                PlayerImpl player = player(a[1]);
                player.online = false;
                entities.remove(player);
            }
            case "tp" -> player(a[1]).location = new Location(this,
                    Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "look" -> {
                PlayerImpl player = player(a[1]);
                Location eye = player.getEyeLocation();
                double dx = number(a[2]) + 0.5 - eye.getX(), dy = number(a[3]) + 0.5 - eye.getY(), dz = number(a[4]) + 0.5 - eye.getZ();
                player.yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                player.pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));
            }
            case "sneak" -> player(a[1]).sneaking = a[2].equals("on");
            case "mode" -> player(a[1]).mode = GameMode.valueOf(a[2].toUpperCase());
            case "hold" -> player(a[1]).held = Material.valueOf(a[2].toUpperCase());
            case "set" -> block(a, 1).set(Material.valueOf(a[4].toUpperCase()), face(a, 5, BlockFace.NORTH), new Pdc());
            case "show" -> {
                BlockImpl block = block(a, 1);
                out.println(block.type + " " + block.data);
            }
            case "cmd" -> {
                PlayerImpl player = player(a[1]);
                String label = a[2].replaceFirst("^/", "");
                Command command = commands.get(label);
                if (command == null) {
                    player.sendMessage("Unknown command: " + label);
                } else if (!plugin.onCommand(player, command, label, Arrays.copyOfRange(a, 3, a.length))) {
                    // Bukkit sends the usage with <command> replaced by the label and split into
                    // lines, while this stub sends it as plugin.yml gives it, or the text null
                    // where none is given.
                    player.sendMessage(command.getUsage());
                }
            }
            case "place" -> {
                BlockImpl block = block(a, 2);
                Material type = block.type;
                BlockFace facing = block.facing;
                Pdc data = block.data;
                block.set(Material.valueOf(a[5].toUpperCase()), face(a, 6, BlockFace.NORTH), new Pdc());
                if (fire(new BlockPlaceEvent(block, player(a[1])))) block.set(type, facing, data);
            }
            case "break" -> {
                BlockImpl block = block(a, 2);
                if (!fire(new BlockBreakEvent(block, player(a[1])))) block.set(Material.AIR, BlockFace.NORTH, new Pdc());
            }
            case "open" -> {
                PlayerImpl player = player(a[1]);
                InventoryHolder holder = (InventoryHolder) block(a, 2).getState();
                boolean refused = fire(new InventoryOpenEvent(holder.getInventory(), player));
                out.println(player.getName() + (refused ? " did not open it" : " opened it"));
            }
            case "click" -> {
                PlayerImpl player = player(a[1]);
                BlockImpl block = block(a, 2);
                BlockFace face = face(a, 6, BlockFace.UP);
                boolean right = a[5].equals("right");
                boolean cancelled = fire(new PlayerInteractEvent(player, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block, face));
                if (cancelled) out.println("click cancelled");
                if (right && !cancelled && player.held == Material.HOPPER_MINECART) {
                    Location at = block.getRelative(face).getLocation();
                    entities.add(new EntityImpl.Minecart(new Location(this, at.getX() + 0.5, at.getY(), at.getZ() + 0.5)));
                }
            }
            case "tnt" -> {
                boolean named = a.length > 5;
                PlayerImpl source = named ? player(a[1]) : null;
                BlockImpl center = block(a, named ? 2 : 1);
                explode(center, number(a[named ? 5 : 4]), list -> new EntityExplodeEvent(new EntityImpl.Tnt(center.getLocation(), source), list));
            }
            case "blast" -> explode(block(a, 1), number(a[4]), BlockExplodeEvent::new);
            case "pull" -> {
                BlockImpl block = block(a, 1);
                HopperMinecart cart = (HopperMinecart) entities.stream().filter(entity -> entity instanceof HopperMinecart
                        && entity.location.getBlock() == block.getRelative(BlockFace.DOWN)).findFirst().orElseThrow();
                InventoryHolder holder = (InventoryHolder) block.getState();
                out.println(fire(new InventoryMoveItemEvent(holder.getInventory(), cart.getInventory())) ? "blocked" : "moved");
            }
            case "tick" -> {
                for (int i = a.length > 1 ? number(a[1]) : 1; i > 0; i--) {
                    tick++;
                    entities.forEach(entity -> entity.ticksLived++);
                    List<Task> due = tasks.stream().filter(task -> task.due <= tick).toList();
                    tasks.removeAll(due);
                    due.forEach(task -> task.run.run());
                }
            }
            default -> out.println("unknown action: " + a[0]);
        }
    }

    // The non-air blocks within the radius go into the event's list; those left in it when no handler cancels become air.
    private void explode(BlockImpl center, int radius, Function<List<Block>, Event> explosion) {
        // Every non-air block in a cube of the given radius is listed, while the server's
        // explosion reaches a rough sphere cut short by blast resistance.
        BoundingBox box = BoundingBox.of(center.getLocation(), radius, radius, radius);
        List<Block> list = new ArrayList<>(blocks.values().stream().filter(block -> block.type != Material.AIR
                && box.contains(block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ())).toList());
        if (!fire(explosion.apply(list))) list.forEach(block -> ((BlockImpl) block).set(Material.AIR, BlockFace.NORTH, new Pdc()));
    }

    private boolean fire(Event event) {
        callEvent(event);
        return event.isCancelled();
    }

    private PlayerImpl player(String name) {
        PlayerImpl player = (PlayerImpl) getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player online named " + name);
        return player;
    }

    private BlockImpl block(String[] a, int i) {
        return getBlockAt(number(a[i]), number(a[i + 1]), number(a[i + 2]));
    }

    private static BlockFace face(String[] a, int i, BlockFace otherwise) {
        return a.length > i ? BlockFace.valueOf(a[i].toUpperCase()) : otherwise;
    }

    private static int number(String text) {
        return Integer.parseInt(text);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.id.equals(id)).findFirst()
                .orElseGet(() -> new PlayerImpl(null, id, null, out));
    }

    @Override
    public Player getPlayer(String name) {
        // Bukkit's getPlayer also matches an online player whose name starts with the text, while
        // this stub matches only the whole name, in any case.
        PlayerImpl player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public World getWorld(String name) {
        return name.equals(getName()) ? this : null;
    }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public String getName() { return "world"; }

    @Override
    public BlockImpl getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new BlockImpl(this, x, y, z));
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box) {
        // Entities are tested by their position only, while the server tests whether their own
        // bounding boxes overlap the box.
        return entities.stream().filter(entity -> box.contains(entity.location.getX(), entity.location.getY(),
                entity.location.getZ())).map(Entity.class::cast).toList();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Any priority or ignoreCancelled setting on the annotation is not read, and the plugin
        // argument is unused, so handlers run in the order they were registered.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(listener, method));
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                // A handler that throws stops the event here and reaches the console as an error,
                // while the server logs it and goes on to the next handler.
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // The delay counts tick actions typed into this console rather than passing time, and a
        // task runs on the first tick action at or after its due count, so a delay of zero still
        // waits for one.
        Task scheduled = new Task(tick + delay, task);
        tasks.add(scheduled);
        return scheduled;
    }
}
