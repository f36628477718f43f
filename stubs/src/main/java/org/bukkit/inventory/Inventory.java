// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    /** The item in the slot (live, not a copy), or null when the slot is empty. */
    ItemStack getItem(int index);

    /** Puts a copy of the item in the slot; null, air or an amount below 1 empties it. */
    void setItem(int index, ItemStack item);

    /**
     * Adds the items to the storage slots, first topping up similar stacks, then filling empty
     * slots in order.
     *
     * @return what did not fit, keyed by the index of the argument it came from
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * Replaces every slot with the given items; slots past the array's end are emptied.
     *
     * @throws IllegalArgumentException when the array is larger than the inventory
     */
    void setContents(ItemStack[] items);

    /** A new array holding the items of the slots that addItem fills. */
    ItemStack[] getStorageContents();

    InventoryType getType();

    void clear();
}
