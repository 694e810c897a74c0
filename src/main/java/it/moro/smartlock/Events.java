/*
 * Protects container blocks by storing a semicolon-separated list of player UUIDs in each block's
 * persistent data under the plugin's "smartlock" key. The first entry is the owner and any later
 * entries are collaborators. The command methods find a block with getTargetBlock or a given
 * location, screen it with checkBlock against the configured "containers-lock" list, and rewrite
 * the list on every half returned by getDoubleChestBlocks. The event handlers read the same data
 * through getOwner and isCollaborator to cancel opening, breaking, hopper extraction, foreign
 * chest merging and explosion damage, and to auto-lock newly placed containers. printInfo shows
 * the access list with clickable buttons that run "/lock add" or "/lock remove" commands carrying
 * the block's world and coordinates.
 */
package it.moro.smartlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.minecart.HopperMinecart;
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
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.BoundingBox;

public class Events implements Listener {
    /**
     * Static, so every Events instance shares the plugin passed to the most recent constructor; it
     * is used to build the "smartlock" NamespacedKey, the logger and the scheduler task.
     */
    private static SmartLock plugin;
    /**
     * Captured once at construction; every setting, container list and message below is looked up
     * by path from this object on each call.
     */
    private Configuration config;

    public Events(SmartLock plugin) {
        Events.plugin = plugin;
        this.config = plugin.getPluginConfig();
    }

    /**
     * Scans a cube of side 2*radius+1 centred on the player's block, so radius 3 visits 7*7*7 =
     * 343 blocks. It appends the target to every lockable container the player owns. Both halves
     * of a double chest are scanned, but the first visit already writes both halves, so the second
     * visit finds the target present and a double chest counts once.
     */
    public void addPlayerArea(Player player, Player target) {
        // A radius of 0 checks only the player's own block, and a negative radius makes the loops
        // run zero times, which ends in the no-locked message.
        int radius = config.getInt("configuration.radius-lock-area");
        int updatedCount = 0;

        Location loc = player.getLocation();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = loc.getWorld().getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);

                    if (checkBlock(block)) {
                        OfflinePlayer owner = getOwner(block);
                        // Ownership is decided by comparing UUIDs with the first stored entry of
                        // the scanned half only.
                        if (owner != null && owner.getUniqueId().equals(player.getUniqueId())) {
                            Set<Block> blocksToUpdate = getDoubleChestBlocks(block);
                            boolean updated = false;

                            for (Block b : blocksToUpdate) {
                                BlockState state = b.getState();
                                if (state instanceof TileState) {
                                    TileState tileState = (TileState) state;
                                    PersistentDataContainer container = tileState.getPersistentDataContainer();
                                    NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                                    String raw = container.get(key, PersistentDataType.STRING);

                                    // Halves with no list are skipped, because appending to an
                                    // empty list would make the target the first entry and
                                    // therefore the owner of that half.
                                    if (raw == null || raw.isEmpty()) continue;

                                    List<UUID> uuids;
                                    try {
                                        // One malformed entry makes the whole half unusable here:
                                        // the half is skipped and a warning is logged with the
                                        // scanned block's location.
                                        uuids = new ArrayList<>(Arrays.stream(raw.split(";"))
                                                .map(UUID::fromString)
                                                .toList());
                                    } catch (Exception e) {
                                        plugin.getLogger().warning("Invalid UUID format found on a block at " + block.getLocation());
                                        continue;
                                    }

                                    // The contains check keeps each UUID at most once, and
                                    // appending keeps the owner at index 0; for example "A;B" plus
                                    // C becomes "A;B;C".
                                    if (!uuids.contains(target.getUniqueId())) {
                                        uuids.add(target.getUniqueId());
                                        String joined = uuids.stream().map(UUID::toString).collect(Collectors.joining(";"));
                                        container.set(key, PersistentDataType.STRING, joined);
                                        // The BlockState is a snapshot, so the changed container
                                        // is written back to the world only by update().
                                        tileState.update();
                                        updated = true;
                                    }
                                }
                            }
                            if (updated) updatedCount++;
                        }
                    }
                }
            }
        }

        if (updatedCount > 0) {
            // %count% is the number of distinct containers changed; a message configured as empty
            // suppresses the reply.
            String mex = config.getString("messages.player-add")
                    .replace("%player%", target.getName())
                    .replace("%count%", String.valueOf(updatedCount));
            
            if (mex.isEmpty()) return;
            player.sendMessage(mex);
        } else {
            // This is also sent when no owned container lies in range at all.
            player.sendMessage(config.getString("messages.no-locked"));
        }
    }

    public void commandLock(Player player) {
        // The ray stops at the first solid block within max-distance-lock, so a non-solid block in
        // front of a container does not stop it.
        Block block = getTargetBlock(player, config.getInt("configuration.max-distance-lock"));
        if (block == null)
            return;

        if (checkBlock(block)) {
            OfflinePlayer owner = getOwner(block);
            if (owner == null) {
                // A lock is written only when the aimed half has no owner; every half then gets
                // the player's UUID as its sole entry, with no collaborators.
                Set<Block> blocksToLock = getDoubleChestBlocks(block);

                for (Block b : blocksToLock) {
                    BlockState state = b.getState();
                    if (state instanceof TileState) {
                        TileState tileState = (TileState) state;
                        PersistentDataContainer container = tileState.getPersistentDataContainer();
                        NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                        container.set(key, PersistentDataType.STRING, player.getUniqueId().toString());
                        tileState.update();
                    }
                }
                // The freshly written list is shown before the success message.
                printInfo(player, block);
                player.sendMessage(config.getString("messages.success-lock"));
            } else if (owner.equals(player)) {
                player.sendMessage(config.getString("messages.already-lock"));
            } else {
                player.sendMessage(config.getString("messages.belongs-to")
                        .replace("%player%", owner.getName()));
            }
        }
    }

    /**
     * Unlock succeeds if the player owns either half of a double chest; the key is then removed
     * from every half that has it, which leaves the container unlocked.
     */
    public void commandUnlock(Player player) {
        Block block = getTargetBlock(player, config.getInt("configuration.max-distance-lock"));
        if (block == null || !checkBlock(block)) return;

        Set<Block> blocksToUnlock = getDoubleChestBlocks(block);

        boolean playerOwns = false;
        for (Block b : blocksToUnlock) {
            OfflinePlayer owner = getOwner(b);
            if (owner != null && owner.equals(player)) {
                playerOwns = true;
                break;
            }
        }

        if (playerOwns) {
            for (Block b : blocksToUnlock) {
                BlockState state = b.getState();
                if (state instanceof TileState) {
                    TileState tileState = (TileState) state;
                    PersistentDataContainer container = tileState.getPersistentDataContainer();
                    NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                    if (container.has(key, PersistentDataType.STRING)) {
                        container.remove(key);
                        tileState.update();
                    }
                }
            }
            player.sendMessage(config.getString("messages.success-unlock"));
        } else {
            // On failure, the owner reported is the one read from the aimed half, or no-locked
            // when that half has no owner.
            OfflinePlayer owner = getOwner(block);
            if (owner != null) {
                player.sendMessage(config.getString("messages.belongs-to").replace("%player%", owner.getName()));
            } else {
                player.sendMessage(config.getString("messages.no-locked"));
            }
        }
    }

    /**
     * loc is given when the call comes from a clickable printInfo button; without it the block is
     * found by the same ray as commandLock.
     */
    public void addPlayer(Player player, Player target, Location loc) {
        Block block;
        if (loc == null) {
            block = getTargetBlock(player, config.getInt("configuration.max-distance-lock"));
        } else {
            block = loc.getBlock();
        }

        if (block == null)
            return;

        if (checkBlock(block)) {
            OfflinePlayer owner = getOwner(block);

            // Only the owner of the aimed half may add players; the other branches report the
            // owner or that the block is unlocked.
            if (owner != null && owner.getUniqueId().equals(player.getUniqueId())) {
                Set<Block> blocksToUpdate = getDoubleChestBlocks(block);
                boolean updated = false;

                for (Block b : blocksToUpdate) {
                    BlockState state = b.getState();
                    if (state instanceof TileState) {
                        TileState tileState = (TileState) state;
                        PersistentDataContainer container = tileState.getPersistentDataContainer();
                        NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                        String raw = container.get(key, PersistentDataType.STRING);

                        List<UUID> uuids = new ArrayList<>();
                        // A half with no stored list starts from an empty list, so the target
                        // becomes that half's first entry. Entries are parsed without a try here,
                        // so a malformed entry lets UUID.fromString's IllegalArgumentException
                        // leave the method.
                        if (raw != null && !raw.isEmpty()) {
                            uuids.addAll(Arrays.stream(raw.split(";")).map(UUID::fromString).toList());
                        }

                        if (!uuids.contains(target.getUniqueId())) {
                            uuids.add(target.getUniqueId());
                            String joined = uuids.stream().map(UUID::toString).collect(Collectors.joining(";"));
                            container.set(key, PersistentDataType.STRING, joined);
                            tileState.update();
                            updated = true;
                        }
                    }
                }

                // Nothing at all is sent when the target was already present on every half.
                if (updated) {
                    printInfo(player, block);
                    String mex = config.getString("messages.player-add").replace("%player%", target.getName())
                            .replace("%count%", "1");
                    if (mex.isEmpty()) return;
                    player.sendMessage(mex);
                }
            } else if (owner != null) {
                player.sendMessage(config.getString("messages.belongs-to").replace("%player%", owner.getName()));
            } else {
                player.sendMessage(config.getString("messages.no-locked"));
            }
        }
    }

    /**
     * checkBlock is not consulted here, so any block carrying a list can be edited by its owner.
     */
    public void removePlayer(Player player, Player target, Location loc) {
        Block block;
        if (loc == null) {
            block = getTargetBlock(player, config.getInt("configuration.max-distance-lock"));
        } else {
            block = loc.getBlock();
        }

        // A null block means the ray found no solid block within range.
        if (block == null) return;

        OfflinePlayer owner = getOwner(block);

        if (owner != null && owner.getUniqueId().equals(player.getUniqueId())) {
            Set<Block> blocksToUpdate = getDoubleChestBlocks(block);
            boolean removed = false;

            for (Block b : blocksToUpdate) {
                BlockState state = b.getState();
                if (state instanceof TileState) {
                    TileState tileState = (TileState) state;
                    PersistentDataContainer container = tileState.getPersistentDataContainer();
                    NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                    String raw = container.get(key, PersistentDataType.STRING);
                    if (raw == null || raw.isEmpty()) continue;

                    List<UUID> uuids;
                    try {
                        uuids = new ArrayList<>(Arrays.stream(raw.split(";"))
                                .map(UUID::fromString)
                                .toList());
                    } catch (Exception e) {
                        plugin.getLogger().warning("Invalid UUID format found on a block at " + block.getLocation());
                        continue;
                    }

                    // List.remove(Object) drops the first matching entry. Removing the first entry
                    // promotes the next one, so "A;B" minus A becomes "B". Removing the only entry
                    // writes an empty string, which getOwner and the other readers treat as
                    // unlocked.
                    if (uuids.remove(target.getUniqueId())) {
                        String joined = uuids.stream().map(UUID::toString).collect(Collectors.joining(";"));
                        container.set(key, PersistentDataType.STRING, joined);
                        tileState.update();
                        removed = true;
                    }
                }
            }

            if (removed) {
                printInfo(player, block);
                String mex = config.getString("messages.player-remove").replace("%player%", target.getName());
                if (mex.isEmpty()) return;
                player.sendMessage(mex);
            } else {
                // Sent when the target was on no half's list or every half was skipped.
                player.sendMessage(config.getString("messages.no-player-list"));
            }

        } else if (owner != null) {
            player.sendMessage(config.getString("messages.belongs-to").replace("%player%", owner.getName()));
        } else {
            player.sendMessage(config.getString("messages.no-locked"));
        }
    }

    /*
        Utility Methods
     */

    public Set<Block> getDoubleChestBlocks(Block block) {
        // The given block is always included. For a joined chest both halves are added, and the
        // set collapses the duplicate of the given block.
        Set<Block> blocks = new HashSet<>();

        blocks.add(block);

        if (block.getState() instanceof Chest chestState) {
            // A chest that forms half of a double chest reports a DoubleChest as its inventory
            // holder, which is how joined chests are recognised.
            InventoryHolder holder = chestState.getInventory().getHolder();

            if (holder instanceof DoubleChest doubleChest) {
                Chest leftChest = (Chest) doubleChest.getLeftSide();
                Chest rightChest = (Chest) doubleChest.getRightSide();

                // If either side cannot be resolved, an empty set is returned; callers then loop
                // over nothing, and printInfo returns early.
                if (leftChest == null) return new HashSet<>();
                blocks.add(leftChest.getBlock());

                if (rightChest == null) return new HashSet<>();
                blocks.add(rightChest.getBlock());
            }
        }

        return blocks;
    }

    public Block getTargetBlock(Player player, int maxDistance) {
        // Walks the blocks along the player's line of sight, up to maxDistance blocks.
        BlockIterator iterator = new BlockIterator(player, maxDistance);
        while (iterator.hasNext()) {
            Block block = iterator.next();
            if (block.getType().isSolid()) {
                return block;
            }
        }
        // Returns null when only non-solid blocks, such as air, lie within range.
        return null;
    }

    public boolean checkBlock(Block block) {
        // The list is reread from the config on each call, and matching is by exact material name.
        List<String> lockableContainers = config.getStringList("containers-lock");
        String blockType = block.getType().toString();
        // Listing "SHULKER_BOX" enables every material whose name contains "SHULKER", so
        // RED_SHULKER_BOX matches even though it is not listed.
        if (lockableContainers.contains("SHULKER_BOX") && blockType.contains("SHULKER")) {
            return true;
        }
        return lockableContainers.contains(blockType);
    }

    /**
     * Reads only the given block, never its double-chest partner, and resolves the first stored
     * UUID through Bukkit.getOfflinePlayer.
     */
    public OfflinePlayer getOwner(Block block) {
        if (block == null) return null;

        BlockState state = block.getState();
        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(plugin, "smartlock");

            String raw = container.get(key, PersistentDataType.STRING);

            // A missing or empty list means unlocked. Blocks that are not tile entities also
            // return null, because they cannot carry persistent data.
            if (raw == null || raw.isEmpty()) return null;

            try {
                String ownerUUIDString = raw.split(";")[0];
                UUID ownerUUID = UUID.fromString(ownerUUIDString);
                return Bukkit.getOfflinePlayer(ownerUUID);
            } catch (Exception e) {
                // A malformed owner entry is logged and treated as unlocked.
                plugin.getLogger().warning("Invalid UUID format found on a block at " + block.getLocation());
                return null;
            }
        }

        return null;
    }

    /**
     * For a joined chest, appearing on either half's list is enough. Objects.requireNonNull throws
     * a NullPointerException if a side cannot be resolved.
     */
    public boolean isCollaborator(Block block, OfflinePlayer player) {
        BlockState state = block.getState();

        if (state instanceof Chest chestState) {
            InventoryHolder holder = chestState.getInventory().getHolder();

            if (holder instanceof DoubleChest doubleChest) {
                Block leftBlock = ((Chest) Objects.requireNonNull(doubleChest.getLeftSide())).getBlock();
                Block rightBlock = ((Chest) Objects.requireNonNull(doubleChest.getRightSide())).getBlock();

                return isCollaboratorFromState(leftBlock.getState(), player) ||
                        isCollaboratorFromState(rightBlock.getState(), player);
            }
        }

        return isCollaboratorFromState(state, player);
    }

    /**
     * contains also matches index 0, so the owner passes this test as well as the collaborators.
     */
    private boolean isCollaboratorFromState(BlockState state, OfflinePlayer player) {
        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(plugin, "smartlock");

            String raw = container.get(key, PersistentDataType.STRING);

            // An existing tile entity without a list denies access.
            if (raw == null || raw.isEmpty()) return false;

            List<UUID> uuids;
            try {
                uuids = new ArrayList<>(Arrays.stream(raw.split(";"))
                        .map(UUID::fromString)
                        .toList());
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid UUID format found on a block.");
                return false;
            }

            return uuids.contains(player.getUniqueId());
        }

        // Block states that are not tile entities cannot hold a list and are treated as
        // unrestricted.
        return true;
    }

    /*
        Events
     */

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Break protection is a single config switch, read on every break.
        if (!config.getBoolean("configuration.break-protection")) return;

        Block block = event.getBlock();
        OfflinePlayer owner = getOwner(block);
        Player player = event.getPlayer();
        // checkBlock is not called, so any block carrying a list is protected from breaking by
        // others, listed in containers-lock or not.
        if (owner != null && owner != player) {
            event.setCancelled(true);
            player.sendMessage(config.getString("messages.belongs-to")
                    .replace("%player%", owner.getName()));
        }
    }

    @EventHandler
    public void onExplosion(EntityExplodeEvent event) {
        // Handles entity explosions. The player is known only for primed TNT whose source is a
        // player; for creepers and other entities it stays null, so every locked lockable block is
        // spared.
        if (!config.getBoolean("configuration.explosion-protection")) return;

        Entity entity = event.getEntity();
        Player player = null;
        if (entity instanceof TNTPrimed tnt) {
            if (tnt.getSource() instanceof Player)
                player = (Player) tnt.getSource();
        }

        // Removing a block from blockList keeps it from being destroyed by the explosion.
        Iterator<Block> it = event.blockList().iterator();
        while (it.hasNext()) {
            Block block = it.next();
            if (checkBlock(block)) {
                if (getOwner(block) != null && getOwner(block) != player)
                    it.remove();
            }
        }
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // The opener is cast to Player without a check.
        Player player = (Player) event.getPlayer();

        // Players with smartlock.bypass open every container regardless of locks.
        if (player.hasPermission("smartlock.bypass")) return;

        // Single containers have a BlockState as their holder, while joined chests have a
        // DoubleChest holder and fall to the second branch.
        if (holder instanceof BlockState blockState) {
            Block block = blockState.getBlock();

            OfflinePlayer owner = getOwner(block);

            if (owner != null && !owner.equals(player) && !isCollaborator(block, player)) {
                event.setCancelled(true);
                player.sendMessage(config.getString("messages.no-access"));
            }
        } else if (holder instanceof DoubleChest doubleChest) {
            Chest leftChest = (Chest) doubleChest.getLeftSide();
            Chest rightChest = (Chest) doubleChest.getRightSide();

            // If either side cannot be resolved, the open is allowed without any check.
            if (leftChest == null) return;
            Block leftBlock = leftChest.getBlock();

            if (rightChest == null) return;
            Block rightBlock = rightChest.getBlock();

            OfflinePlayer leftOwner = getOwner(leftBlock);
            boolean leftIsLocked = leftOwner != null;
            boolean canAccessLeft = !leftIsLocked || leftOwner.equals(player) || isCollaborator(leftBlock, player);

            OfflinePlayer rightOwner = getOwner(rightBlock);
            boolean rightIsLocked = rightOwner != null;
            boolean canAccessRight = !rightIsLocked || rightOwner.equals(player) || isCollaborator(rightBlock, player);

            if (!(canAccessLeft && canAccessRight)) {
                event.setCancelled(true);
                player.sendMessage(config.getString("messages.no-access"));
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Investigation needs the smartlock.investigate permission and a stick in the main hand.
        // Any click action counts, left or right.
        if (!player.hasPermission("smartlock.investigate")) return;
        // The interact event fires once per hand; skipping the off hand avoids printing the info
        // twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        if (player.getInventory().getItemInMainHand().getType() != Material.STICK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;

        if (checkBlock(block)) {
            printInfo(player, block);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block placedBlock = event.getBlock();
        Material type = placedBlock.getType();

        // A hopper placed directly below a locked container would pull items out of it, so
        // placement is cancelled unless the placer owns it or is on its list.
        if (type == Material.HOPPER && config.getBoolean("configuration.hopper-protection")) {
            Block blockAbove = placedBlock.getRelative(BlockFace.UP);

            if (checkBlock(blockAbove)) {
                OfflinePlayer ownerAbove = getOwner(blockAbove);

                if (ownerAbove != null && !isCollaborator(blockAbove, player) && !ownerAbove.equals(player)) {
                    event.setCancelled(true);
                    player.sendMessage(config.getString("messages.no-place-hopper"));
                }
            }
        }

        // A chest placed beside a matching chest may join it, so the neighbour's lock decides
        // whether placement is allowed and which list the new half receives.
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            BlockData blockData = placedBlock.getBlockData();
            if (blockData instanceof Directional directional) {
                BlockFace facing = directional.getFacing();
                Block adjacentBlock = getAdjacentChestBlock(placedBlock, facing);

                if (adjacentBlock != null) {
                    // A false result means the placement was cancelled, or the neighbour's list
                    // could not be read, so autolock is skipped.
                    if (!handleDoubleChestCreation(event, player, placedBlock, adjacentBlock)) {
                        return;
                    }
                }
            }
        }

        // An empty autolock list turns automatic locking off entirely.
        List<String> autolockContainers = config.getStringList("containers-autolock");
        if (autolockContainers.isEmpty()) return;

        List<String> lockableContainers = config.getStringList("containers-lock");
        // The type must appear by exact name in both lists; the shulker wildcard of checkBlock
        // does not apply here.
        if (!lockableContainers.contains(type.toString()) || !autolockContainers.contains(type.toString())) return;

        BlockState state = placedBlock.getState();
        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            // After handleDoubleChestCreation has copied the neighbour's list, an owner already
            // exists, so the placer does not overwrite it.
            OfflinePlayer owner = getOwner(placedBlock);

            if (owner == null) {
                PersistentDataContainer container = tileState.getPersistentDataContainer();
                NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                container.set(key, PersistentDataType.STRING, player.getUniqueId().toString());
                tileState.update();
                printInfo(player, placedBlock);
            }
        }
    }

    /**
     * Returns a horizontal neighbour that has the same chest type and the same facing, the
     * arrangement in which two chests join. For a north-facing chest, east is checked before west.
     */
    private Block getAdjacentChestBlock(Block placedBlock, BlockFace facing) {
        Block[] potentialBlocks = new Block[2];

        switch (facing) {
            case NORTH:
                potentialBlocks[0] = placedBlock.getRelative(BlockFace.EAST);
                potentialBlocks[1] = placedBlock.getRelative(BlockFace.WEST);
                break;
            case SOUTH:
                potentialBlocks[0] = placedBlock.getRelative(BlockFace.WEST);
                potentialBlocks[1] = placedBlock.getRelative(BlockFace.EAST);
                break;
            case EAST:
                potentialBlocks[0] = placedBlock.getRelative(BlockFace.SOUTH);
                potentialBlocks[1] = placedBlock.getRelative(BlockFace.NORTH);
                break;
            case WEST:
                potentialBlocks[0] = placedBlock.getRelative(BlockFace.NORTH);
                potentialBlocks[1] = placedBlock.getRelative(BlockFace.SOUTH);
                break;
            // Chest block data faces only the four horizontal directions, so this branch, which
            // would leave both entries null, is not reached for chests.
            default:
                break;
        }

        for (Block block : potentialBlocks) {
            if (block.getType() == placedBlock.getType() && block.getBlockData() instanceof Directional directional
                    && directional.getFacing() == facing) {
                return block;
            }
        }

        return null;
    }

    /**
     * Three cases. A foreign lock cancels the placement and returns false. A lock the placer may
     * use is copied verbatim, so both halves share the same owner and collaborators. An unlocked
     * neighbour leads to both halves being locked to the placer whenever the autolock list is
     * non-empty, whatever its contents.
     */
    private boolean handleDoubleChestCreation(BlockPlaceEvent event, Player player, Block placedBlock, Block adjacentBlock) {
        OfflinePlayer adjacentOwner = getOwner(adjacentBlock);

        if (adjacentOwner != null && !adjacentOwner.equals(player) && !isCollaborator(adjacentBlock, player)) {
            event.setCancelled(true);
            player.sendMessage(config.getString("messages.no-place-chest"));
            return false;
        }

        if (adjacentOwner != null && (adjacentOwner.equals(player) || isCollaborator(adjacentBlock, player))) {
            BlockState newState = placedBlock.getState();
            if (newState instanceof TileState) {
                TileState newTileState = (TileState) newState;
                PersistentDataContainer dataNew = newTileState.getPersistentDataContainer();
                NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                String adjacentRawUUIDs = getRawUUIDs(adjacentBlock);
                // A null list means the neighbour has no tile state or no data; false stops
                // onPlace before its autolock step.
                if (adjacentRawUUIDs == null) return false;

                dataNew.set(key, PersistentDataType.STRING, adjacentRawUUIDs);
                newTileState.update();
            }
        } else if (adjacentOwner == null) {
            List<String> autolock = config.getStringList("containers-autolock");
            if (!autolock.isEmpty()) {
                BlockState newState = placedBlock.getState();
                BlockState adjacentState = adjacentBlock.getState();

                if (newState instanceof TileState && adjacentState instanceof TileState) {
                    TileState newTileState = (TileState) newState;
                    TileState adjacentTileState = (TileState) adjacentState;
                    PersistentDataContainer dataNew = newTileState.getPersistentDataContainer();
                    PersistentDataContainer dataAdj = adjacentTileState.getPersistentDataContainer();
                    NamespacedKey key = new NamespacedKey(plugin, "smartlock");

                    String uuidString = player.getUniqueId().toString();
                    dataNew.set(key, PersistentDataType.STRING, uuidString);
                    dataAdj.set(key, PersistentDataType.STRING, uuidString);
                    newTileState.update();
                    adjacentTileState.update();
                }
            }
        }

        // true lets onPlace continue to its autolock step.
        return true;
    }

    /**
     * Returns the stored string unparsed, or null when the block has no tile state or no list.
     */
    private String getRawUUIDs(Block block) {
        BlockState state = block.getState();
        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(plugin, "smartlock");
            return container.get(key, PersistentDataType.STRING);
        }
        return null;
    }

    /**
     * Prints the owner, the collaborators with remove buttons and, optionally, nearby unlisted
     * players with add buttons. Only one half of a double chest is read, and a HashSet does not
     * define which half comes first.
     */
    public void printInfo(Player player, Block block) {
        if (block == null) return;
        if (!checkBlock(block)) return;

        Set<Block> blocksToRead = getDoubleChestBlocks(block);
        Set<UUID> accessUUIDs = new HashSet<>();
        String ownerUUIDString = null;

        if (blocksToRead.isEmpty()) return;

        Block firstBlock = blocksToRead.iterator().next();

        if (firstBlock.getState() instanceof TileState tileState) {
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(plugin, "smartlock");

            String rawUUIDString = container.get(key, PersistentDataType.STRING);

            if (rawUUIDString != null && !rawUUIDString.isEmpty()) {
                String[] uuidsArray = rawUUIDString.split(";");
                ownerUUIDString = uuidsArray[0];

                // Parsing stops at the first malformed entry and keeps the UUIDs read before it. A
                // malformed owner entry leaves the set empty, so the method returns at the
                // no-locked check before the owner is parsed again below.
                try {
                    for (String uuidStr : uuidsArray) {
                        accessUUIDs.add(UUID.fromString(uuidStr));
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID format found on block: " + firstBlock.getLocation());
                }
            }
        }

        if (accessUUIDs.isEmpty()) {
            player.sendMessage(config.getString("messages.no-locked"));
            return;
        }

        player.sendMessage(config.getString("chat-info.spacer"));
        player.sendMessage(config.getString("chat-info.divider"));
        player.sendMessage(config.getString("chat-info.associated"));

        if (ownerUUIDString != null) {
            String ownerName = Bukkit.getOfflinePlayer(UUID.fromString(ownerUUIDString)).getName();
            player.sendMessage(config.getString("chat-info.owner") + ownerName);
        }

        if (ownerUUIDString != null) {
            // The owner is removed from the set so that only collaborators get remove buttons;
            // this is why the nearby filter below checks the owner separately.
            accessUUIDs.remove(UUID.fromString(ownerUUIDString));
        }

        if (!accessUUIDs.isEmpty()) {
            for (UUID uuid : accessUUIDs) {
                String collaboratorName = Bukkit.getOfflinePlayer(uuid).getName();

                TextComponent removeButton = new TextComponent(config.getString("chat-info.remove"));
                // Clicking runs "/lock remove <name> <world> <x> <y> <z>" followed by a fixed
                // trailing token. The coordinates are those of the block passed in, not
                // necessarily the half that was read.
                removeButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lock remove " + collaboratorName + " " + block.getWorld().getName() + " " +
                        block.getLocation().getBlockX() + " " + block.getLocation().getBlockY() + " " +
                        block.getLocation().getBlockZ() + " fB2zP9jK"));
                removeButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{new TextComponent(config.getString("chat-info.press-to-remove") + collaboratorName)}));

                TextComponent playerName = new TextComponent(config.getString("chat-info.player") + collaboratorName);

                TextComponent fullLine = new TextComponent();
                fullLine.addExtra(removeButton);
                fullLine.addExtra(playerName);

                player.spigot().sendMessage(fullLine);
            }
        }

        // Nearby players are searched in a box that extends the same distance along each axis
        // around the viewer. The viewer, the collaborators and the owner are excluded, and every
        // remaining player gets an add button.
        if (config.getBoolean("chat-info.show-nearby-players")) {
            double radius = config.getDouble("chat-info.player-distance");
            // A local copy is needed because a lambda can capture only effectively final
            // variables.
            String finalOwnerUUIDString = ownerUUIDString;

            Set<Player> notAssociatedNearbyPlayers = player.getNearbyEntities(radius, radius, radius).stream()
                    .filter(entity -> entity instanceof Player)
                    .map(entity -> (Player) entity)
                    .filter(nearbyPlayer -> !nearbyPlayer.getUniqueId().equals(player.getUniqueId()))
                    .filter(nearbyPlayer -> !accessUUIDs.contains(nearbyPlayer.getUniqueId()))
                    .filter(nearbyPlayer -> finalOwnerUUIDString == null || !nearbyPlayer.getUniqueId().equals(UUID.fromString(finalOwnerUUIDString)))
                    .collect(Collectors.toSet());

            if (!notAssociatedNearbyPlayers.isEmpty()) {
                player.sendMessage(config.getString("chat-info.spacer"));
                player.sendMessage(config.getString("chat-info.not-associated"));

                for (Player nearbyPlayer : notAssociatedNearbyPlayers) {
                    TextComponent addButton = new TextComponent(config.getString("chat-info.add"));
                    addButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lock add " + nearbyPlayer.getName() + " " + block.getWorld().getName() + " " +
                            block.getLocation().getBlockX() + " " + block.getLocation().getBlockY() + " " +
                            block.getLocation().getBlockZ() + " fB2zP9jK"));
                    addButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{new TextComponent(config.getString("chat-info.press-to-add") + nearbyPlayer.getName())}));

                    TextComponent playerName = new TextComponent(config.getString("chat-info.neighbors") + nearbyPlayer.getName());

                    TextComponent fullLine = new TextComponent();
                    fullLine.addExtra(addButton);
                    fullLine.addExtra(playerName);

                    player.spigot().sendMessage(fullLine);
                }
            }
        }

        player.sendMessage(config.getString("chat-info.divider"));
        player.sendMessage(config.getString("chat-info.spacer"));
    }

    @EventHandler
    public void onPlayerPlaceHopperMinecart(PlayerInteractEvent event) {
        if (!config.getBoolean("configuration.hopper-protection")) return;

        // The event fires once per hand; only the main hand is handled.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();

        if (player.getInventory().getItemInMainHand().getType() != Material.HOPPER_MINECART) return;
        if (event.getClickedBlock() == null) return;

        // The cart entity does not exist yet while the interact event runs, so the search waits
        // one tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The cart is looked for around the block next to the clicked face, within 1.5 blocks
            // on each axis.
            Location location = event.getClickedBlock().getRelative(event.getBlockFace()).getLocation();
            double radius = 1.5;
            BoundingBox searchArea = BoundingBox.of(location, radius, radius, radius);
            for (Entity entity : location.getWorld().getNearbyEntities(searchArea)) {
                if (entity instanceof HopperMinecart) {
                    // Only carts at most 5 ticks old are tagged, so carts that were already nearby
                    // keep their existing data.
                    if (entity.getTicksLived() > 5) {
                        continue;
                    }
                    PersistentDataContainer container = entity.getPersistentDataContainer();
                    NamespacedKey key = new NamespacedKey(plugin, "smartlock");
                    // The cart's tag is its placer's UUID, which onItemMove uses to decide whether
                    // the cart may pull from locked containers.
                    container.set(key, PersistentDataType.STRING, player.getUniqueId().toString());
                    break;
                }
            }
        }, 1L);
    }

    @EventHandler
    public void onItemMove(InventoryMoveItemEvent event) {
        // Only transfers into hopper minecarts are checked here; placed hoppers are handled when
        // they are placed, in onPlace.
        if (!config.getBoolean("configuration.hopper-protection")) return;

        Inventory source = event.getSource();
        InventoryHolder sourceHolder = source.getHolder();

        InventoryHolder destinationHolder = event.getDestination().getHolder();
        if (!(destinationHolder instanceof HopperMinecart))
            return;

        HopperMinecart minecart = (HopperMinecart) destinationHolder;
        PersistentDataContainer minecartPDC = minecart.getPersistentDataContainer();
        NamespacedKey ownerKey = new NamespacedKey(plugin, "smartlock");
        String ownerUUIDString = minecartPDC.get(ownerKey, PersistentDataType.STRING);

        // An untagged cart has no player and is blocked from every locked source. A malformed tag
        // makes UUID.fromString throw.
        OfflinePlayer player = ownerUUIDString == null ? null : Bukkit.getOfflinePlayer(UUID.fromString(ownerUUIDString));

        Block chestBlock;
        // A joined chest is represented by its left half; isCollaborator then checks both halves'
        // lists.
        if (sourceHolder instanceof DoubleChest) {
            DoubleChest dc = (DoubleChest) sourceHolder;
            TileState left = (TileState) dc.getLeftSide();
            chestBlock = left.getBlock();
        } else if (sourceHolder instanceof TileState) {
            TileState ts = (TileState) sourceHolder;
            chestBlock = ts.getBlock();
        } else {
            return;
        }

        OfflinePlayer owner = getOwner(chestBlock);

        if (owner == null)
            return;

        // Since isCollaborator also matches the owner, the owner's own cart may pull.
        if (player == null || !isCollaborator(chestBlock, player))
            event.setCancelled(true);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND)
            return;

        if (!event.getAction().equals(Action.LEFT_CLICK_BLOCK))
            return;
        Player player = event.getPlayer();

        if (!player.isSneaking())
            return;
        Block block = event.getClickedBlock(); // getClickedBlock returns null if there is no raytrace.
        if (block == null)
            return;

        if (checkBlock(block)) {
            // Only the owner gets info from a sneaking left-click. In creative mode a left-click
            // breaks the block at once, so the event is cancelled there; in survival the click
            // proceeds.
            if (getOwner(block) == player) {
                if (player.getGameMode() == GameMode.SURVIVAL) {
                    printInfo(player, block);
                } else if (player.getGameMode() == GameMode.CREATIVE) {
                    event.setCancelled(true);
                    printInfo(player, block);
                }
            }
        }
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Runs for the same EntityExplodeEvent as onExplosion; both remove entries from the same
        // block list.
        if (!config.getBoolean("configuration.explosion-protection")) return;

        Iterator<Block> iterator = event.blockList().iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();

            if (!checkBlock(block))
                continue;

            OfflinePlayer owner = getOwner(block);

            // && binds tighter than ||, so unlocked blocks are always left in the list, and locked
            // blocks stay destroyable only when the explosion is primed TNT whose source is the
            // owner.
            if (owner == null || event.getEntity() instanceof TNTPrimed tnt && tnt.getSource() == owner)
                continue;

            iterator.remove();
        }
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Block explosions have no entity source, so every locked lockable block is spared without
        // exception.
        if (!config.getBoolean("configuration.explosion-protection")) return;

        Iterator<Block> iterator = event.blockList().iterator();
        while (iterator.hasNext()) {
            Block block = iterator.next();

            if (!checkBlock(block))
                continue;

            OfflinePlayer owner = getOwner(block);

            if (owner == null)  // if there is no owner, the block is not locked.
                continue;

            iterator.remove();
        }
    }
}
