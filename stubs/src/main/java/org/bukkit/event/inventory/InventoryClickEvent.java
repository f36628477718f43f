// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private final SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.click = click;
        this.action = action;
    }

    /** The inventory holding the clicked slot, or null for a click outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    /** The item on the player's cursor. */
    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    /** The item in the clicked slot, or null when empty or outside. */
    public ItemStack getCurrentItem() {
        final Inventory clicked = getClickedInventory();
        return slotType == SlotType.OUTSIDE || clicked == null ? null : clicked.getItem(getSlot());
    }

    public void setCurrentItem(ItemStack stack) {
        final Inventory clicked = getClickedInventory();
        if (slotType != SlotType.OUTSIDE && clicked != null) {
            clicked.setItem(getSlot(), stack);
        }
    }
}
