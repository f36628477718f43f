// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory: 41 slots.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour (boots to helmet), 40 offhand; addItem fills 0-35. */
public class SimplePlayerInventory extends SimpleInventory implements PlayerInventory {

    private static final int STORAGE_SIZE = 36;

    public SimplePlayerInventory() {
        super(InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), "Inventory");
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(super.getStorageContents(), STORAGE_SIZE);
    }
}
