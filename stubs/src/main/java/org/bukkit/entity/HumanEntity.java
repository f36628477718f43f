// Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity {

    PlayerInventory getInventory();

    /** Opens the inventory, closing any open menu first. */
    InventoryView openInventory(Inventory inventory);

    /** The item held on the cursor; an air stack when there is none. */
    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
