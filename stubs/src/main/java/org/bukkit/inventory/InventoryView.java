// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * An open window: a top inventory above the player's. Raw slots number the top inventory first,
 * then the player's main slots 9-35, then the hotbar 0-8.
 */
public abstract class InventoryView {

    /** The raw slot of a click outside the window. */
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /** The inventory holding the raw slot, or null outside the window. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** The index, within its own inventory, of the raw slot. */
    public int convertSlot(int rawSlot) {
        final int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        final int slot = rawSlot - topSize;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    /** The raw slots of the view: the top inventory's plus the player's 36 storage slots. */
    public int countSlots() {
        return getTopInventory().getSize() + 36;
    }
}
