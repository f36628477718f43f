// Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {

    String getName();

    @Override
    PlayerInventory getInventory();

    /** The open menu's view, or the player's own inventory view when no menu is open. */
    InventoryView getOpenInventory();

    /** Opens the inventory, closing any open menu first. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The item held on the cursor; an air stack when there is none. */
    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
