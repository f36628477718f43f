package com.jalsarel.kit.kits.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.exceptions.InventoryOpenException;
import com.jalsarel.kit.inventory.VInventory;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Kit layout editor with two modes: the kit's shared layout, or the player's own layout when
 * args[1] is Boolean.TRUE. In player mode every item put here is tagged under layoutKey, so only
 * kit items can be moved and saved.
 */
public class KitEditorInventory extends VInventory {

    private String kitId;
    private boolean playerLayout;
    private NamespacedKey layoutKey;

    @Override
    public InventoryResult openInventory(Template plugin, Player player, int page, Object... args) throws InventoryOpenException {
        // Clicks stay enabled because editing means moving items; in player mode onClick and
        // onDrag restrict them instead.
        setDisableClick(false);
        if (args == null || args.length == 0) {
            return InventoryResult.ERROR;
        }

        this.kitId = String.valueOf(args[0]);
        // Only a real Boolean TRUE selects player mode; a "true" string or a missing second
        // argument edits the shared layout.
        this.playerLayout = args.length > 1 && Boolean.TRUE.equals(args[1]);
        this.layoutKey = playerLayout ? new NamespacedKey(plugin, "kit-layout-item") : null;

        KitManager kitManager = plugin.getKitManager();
        Kit kit = kitManager.getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return InventoryResult.ERROR;
        }

        String title = kitManager.getEditorTitle().replace("%kit%", kit.getDisplayName());
        createInventory(title, kitManager.getEditorSize());

        // Source order: the player's saved layout, then the kit's own layout, then the kit items
        // in order from slot 0.
        Map<Integer, ItemStack> layout = playerLayout ? kitManager.getPlayerKitLayout(player, kitId) : Collections.emptyMap();
        if (layout != null && !layout.isEmpty()) {
            layout.forEach((slot, item) -> {
                // Saved slots that do not fit the current editor size are dropped.
                if (slot >= 0 && slot < inventory.getSize()) {
                    inventory.setItem(slot, playerLayout ? tagLayoutItem(item) : item.clone());
                }
            });
        } else if (kit.hasLayout()) {
            kit.getLayoutItems().forEach((slot, item) -> {
                if (slot >= 0 && slot < inventory.getSize()) {
                    inventory.setItem(slot, playerLayout ? tagLayoutItem(item) : item.clone());
                }
            });
        } else {
            List<ItemStack> items = kit.getClonedItems();
            for (int i = 0; i < items.size() && i < inventory.getSize(); i++) {
                inventory.setItem(i, playerLayout ? tagLayoutItem(items.get(i)) : items.get(i));
            }
        }

        return InventoryResult.SUCCESS;
    }

    @Override
    protected void onClose(InventoryCloseEvent event, Template plugin, Player player) {
        // kitId stays null when openInventory got no arguments, so nothing is saved.
        if (kitId == null) {
            return;
        }

        // Saves at most slots 0 to 40: a 54-slot editor saves 41 slots, a 27-slot editor all 27.
        int maxSlot = Math.min(event.getInventory().getSize(), 41);
        Map<Integer, ItemStack> layout = new LinkedHashMap<>();
        for (int slot = 0; slot < maxSlot; slot++) {
            ItemStack item = event.getInventory().getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }

            // Untagged items in player mode did not come from the kit, so they are left out of the
            // saved layout.
            if (playerLayout && !isLayoutItem(item)) {
                continue;
            }

            // The tag is removed before saving and added again on the next open.
            layout.put(slot, playerLayout ? stripLayoutTag(item) : item.clone());
        }

        boolean changed = playerLayout
                ? plugin.getKitManager().updatePlayerKitLayout(player, kitId, layout)
                : plugin.getKitManager().updateKitLayout(kitId, layout);
        if (changed) {
            message(player, Message.KIT_SAVED, "%kit%", kitId);
        } else {
            message(player, Message.KIT_NOT_CHANGED, "%kit%", kitId);
        }
        // A tagged kit item still on the cursor at close is deleted so it cannot leave with the
        // player; other cursor items are kept.
        clearCursorItem(player);
    }

    @Override
    protected void onClick(InventoryClickEvent event, Template plugin, Player player) {
        if (!playerLayout) {
            return;
        }

        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            return;
        }

        boolean clickedTopInventory = event.getClickedInventory().getType() == InventoryType.PLAYER
                ? false
                : true;

        // In the player's own inventory the click is blocked only when it would place a tagged kit
        // item there.
        if (!clickedTopInventory) {
            if (isLayoutItem(event.getCursor())) {
                event.setCancelled(true);
            }
            return;
        }

        InventoryAction action = event.getAction();
        // These actions move items between inventories or drop them, which would let kit items out
        // or foreign items in.
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY
                || action == InventoryAction.COLLECT_TO_CURSOR
                || action == InventoryAction.HOTBAR_SWAP
                || action == InventoryAction.HOTBAR_MOVE_AND_READD
                || action == InventoryAction.DROP_ALL_CURSOR
                || action == InventoryAction.DROP_ONE_CURSOR
                || action == InventoryAction.DROP_ALL_SLOT
                || action == InventoryAction.DROP_ONE_SLOT) {
            event.setCancelled(true);
            return;
        }

        ClickType clickType = event.getClick();
        if (clickType.isShiftClick()
                || clickType == ClickType.DOUBLE_CLICK
                || clickType == ClickType.NUMBER_KEY
                || clickType == ClickType.DROP
                || clickType == ClickType.CONTROL_DROP
                || clickType == ClickType.SWAP_OFFHAND
                || clickType == ClickType.MIDDLE) {
            event.setCancelled(true);
            return;
        }

        // Only tagged items may be placed into or swapped out of the editor.
        ItemStack cursor = event.getCursor();
        if (isItemPresent(cursor) && !isLayoutItem(cursor)) {
            event.setCancelled(true);
            return;
        }

        ItemStack current = event.getCurrentItem();
        if (isItemPresent(current) && !isLayoutItem(current)) {
            event.setCancelled(true);
        }
    }

    @Override
    protected void onDrag(InventoryDragEvent event, Template plugin, Player player) {
        if (!playerLayout || inventory == null) {
            return;
        }

        int topSize = inventory.getSize();
        for (int rawSlot : event.getRawSlots()) {
            // Raw slots at or above the top size belong to the player's inventory; touching any of
            // them cancels the whole drag.
            if (rawSlot >= topSize) {
                event.setCancelled(true);
                return;
            }
        }

        ItemStack cursor = event.getOldCursor();
        if (isItemPresent(cursor) && !isLayoutItem(cursor)) {
            event.setCancelled(true);
        }
    }

    /**
     * Always returns a copy, or null for null input; the tag is added only in player mode when the
     * item has meta.
     */
    private ItemStack tagLayoutItem(ItemStack item) {
        if (!playerLayout || item == null) {
            return item == null ? null : item.clone();
        }

        ItemStack clone = item.clone();
        if (layoutKey == null) {
            return clone;
        }
        ItemMeta meta = clone.getItemMeta();
        if (meta == null) {
            return clone;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Only the key's presence is checked by isLayoutItem; the value itself is never read.
        container.set(layoutKey, PersistentDataType.BYTE, (byte) 1);
        clone.setItemMeta(meta);
        return clone;
    }

    private ItemStack stripLayoutTag(ItemStack item) {
        if (!playerLayout || item == null) {
            return item == null ? null : item.clone();
        }

        ItemStack clone = item.clone();
        if (layoutKey == null) {
            return clone;
        }
        ItemMeta meta = clone.getItemMeta();
        if (meta == null) {
            return clone;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        if (container != null) {
            container.remove(layoutKey);
        }
        clone.setItemMeta(meta);
        return clone;
    }

    private boolean isLayoutItem(ItemStack item) {
        // Outside player mode no item counts as a layout item.
        if (!playerLayout || item == null || layoutKey == null) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container != null && container.has(layoutKey, PersistentDataType.BYTE);
    }

    private boolean isItemPresent(ItemStack item) {
        return item != null && item.getType() != Material.AIR;
    }

    private void clearCursorItem(Player player) {
        if (player == null) {
            return;
        }
        ItemStack cursor = player.getItemOnCursor();
        if (isLayoutItem(cursor)) {
            player.setItemOnCursor(null);
        }
    }
}
