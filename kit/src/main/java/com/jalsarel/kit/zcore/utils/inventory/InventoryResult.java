package com.jalsarel.kit.zcore.utils.inventory;

/**
 * Outcome of VInventory.openInventory: only SUCCESS shows the menu to the player.
 */
public enum InventoryResult {
    SUCCESS,
    ERROR
}
