// Stand-in for the server's blocks: one per position; getState() gives a snapshot that update() writes back.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

class BlockImpl implements Block {
    private final Console world;
    private final int x, y, z;
    Material type = Material.AIR;
    BlockFace facing = BlockFace.NORTH;
    Pdc data = new Pdc();

    BlockImpl(Console world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    void set(Material type, BlockFace facing, Pdc data) {
        this.type = type;
        this.facing = facing;
        this.data = data;
    }

    @Override
    public World getWorld() { return world; }

    @Override
    public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public Material getType() { return type; }

    @Override
    public BlockData getBlockData() {
        // Every block's data is Directional here, even for block types that have no facing on the
        // server.
        Directional data = () -> facing;
        return data;
    }

    @Override
    public BlockImpl getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public BlockState getState() {
        // Any type name ending in CHEST gives a Chest state here, ENDER_CHEST included, which on
        // the server is no Chest.
        if (type.name().endsWith("CHEST")) return new ChestState(this);
        if (type.name().matches(".*(BARREL|SHULKER_BOX|HOPPER)")) return new Tile(this);
        return new State(this);
    }

    static class State implements BlockState {
        final BlockImpl block;

        State(BlockImpl block) {
            this.block = block;
        }

        @Override
        public BlockImpl getBlock() { return block; }

        @Override
        public boolean update() { return true; }
    }

    // A container: its own inventory's holder.
    static class Tile extends State implements TileState, InventoryHolder {
        final Pdc data = new Pdc();

        Tile(BlockImpl block) {
            super(block);
            data.putAll(block.data);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() { return data; }

        @Override
        public boolean update() {
            block.data = new Pdc();
            block.data.putAll(data);
            return true;
        }

        @Override
        public Inventory getInventory() { return () -> this; }
    }

    // A chest of the same type and facing beside it, on either side, makes a double chest.
    static class ChestState extends Tile implements Chest {
        ChestState(BlockImpl block) {
            super(block);
        }

        @Override
        public Inventory getInventory() {
            BlockFace[] faces = BlockFace.values();
            for (int turn : new int[] {1, 3}) {
                // The server reads the pairing from the chest's block data, while here any chest
                // of the same type and facing on either side pairs.
                BlockImpl other = block.getRelative(faces[(block.facing.ordinal() + turn) % 4]);
                if (other.type == block.type && other.facing == block.facing) {
                    ChestState side = new ChestState(other);
                    DoubleChest pair = turn == 1 ? new DoubleChest(this, side) : new DoubleChest(side, this);
                    return () -> pair;
                }
            }
            return () -> this;
        }
    }
}
