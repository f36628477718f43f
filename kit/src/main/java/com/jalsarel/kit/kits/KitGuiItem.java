package com.jalsarel.kit.kits;

import org.bukkit.inventory.ItemStack;

/**
 * A fixed menu item, such as the help or create item, and its slot.
 */
public class KitGuiItem {
    private final int slot;
    private final ItemStack item;

    public KitGuiItem(int slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return item;
    }
}
