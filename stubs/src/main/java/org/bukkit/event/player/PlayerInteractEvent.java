// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block block;
    private final BlockFace face;

    public PlayerInteractEvent(Player player, Action action, Block block, BlockFace face) {
        this.player = player;
        this.action = action;
        this.block = block;
        this.face = face;
    }

    public Player getPlayer() { return player; }

    public Action getAction() { return action; }

    public Block getClickedBlock() { return block; }

    public BlockFace getBlockFace() { return face; }

    /**
     * Always the main hand here; Bukkit reports whichever hand fired the event, OFF_HAND included.
     */
    public EquipmentSlot getHand() { return EquipmentSlot.HAND; }
}
