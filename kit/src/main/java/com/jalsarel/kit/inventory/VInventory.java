package com.jalsarel.kit.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.exceptions.InventoryOpenException;
import com.jalsarel.kit.zcore.utils.ZUtils;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu. The inventory manager makes a fresh object for each opening, so a menu may keep state
 * for that opening in its fields.
 */
public abstract class VInventory extends ZUtils {
    private final Map<Integer, ItemButton> buttons = new HashMap<>();
    private Inventory inventory;
    private boolean disableClick = true;

    /**
     * Builds the menu for the player. Only SUCCESS opens it.
     */
    public abstract InventoryResult openInventory(Template plugin, Player player, int page, Object... args)
            throws InventoryOpenException;

    protected void createInventory(String title, int size) {
        inventory = Bukkit.createInventory(null, size, title);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * When true, every click in the open view is cancelled before the buttons and onClick see it.
     */
    protected void setDisableClick(boolean disableClick) {
        this.disableClick = disableClick;
    }

    boolean isDisableClick() {
        return disableClick;
    }

    /**
     * Puts the item in the slot and returns the slot's button, which replaces any earlier one.
     */
    protected ItemButton addItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
        final ItemButton button = new ItemButton();
        buttons.put(slot, button);
        return button;
    }

    ItemButton getButton(int slot) {
        return buttons.get(slot);
    }

    protected void onClick(InventoryClickEvent event, Template plugin, Player player) {
    }

    protected void onClose(InventoryCloseEvent event, Template plugin, Player player) {
    }

    protected void onDrag(InventoryDragEvent event, Template plugin, Player player) {
    }
}
