/*
 * Shows one kit in an editable chest and saves what is left in it on close. It saves either the
 * kit's own layout or, when the second open argument is Boolean.TRUE, the viewing player's
 * personal layout. openInventory sets the fields that the handlers read, loads the items, then
 * fills empty slots with tagged glass panes. In player mode each kit item carries a layout tag in
 * its persistent data, and onClick and onDrag let only tagged items move within the chest. onClose
 * reads the slots back, skips panes and untagged items, strips the tags and passes the map to
 * KitManager.
 */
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

public class KitEditorInventory extends VInventory {

    /**
     * Null until openInventory reads an argument; onClose saves nothing while it is null.
     */
    private String kitId;
    /**
     * True for a player's personal layout and false when editing the kit itself. It decides
     * tagging, which clicks are allowed and which KitManager save method runs.
     */
    private boolean playerLayout;
    /**
     * Key of the byte tag that marks kit items in player mode. It is null in kit mode, so
     * isLayoutItem then always answers false.
     */
    private NamespacedKey layoutKey;
    /**
     * Key of the byte tag on filler panes, set in both modes so that panes are never saved.
     */
    private NamespacedKey placeholderKey;

    @Override
    public InventoryResult openInventory(Template plugin, Player player, int page, Object... args)
            throws InventoryOpenException {
        setDisableClick(false);

        // With no kit id there is nothing to edit; this returns before kitId is assigned.
        if (args == null || args.length == 0) {
            return InventoryResult.ERROR;
        }

        kitId = String.valueOf(args[0]);
        // Only a real Boolean true selects player mode: args (id, true) does, while (id) or (id,
        // "true") opens kit mode.
        playerLayout = args.length > 1 && Boolean.TRUE.equals(args[1]);
        layoutKey = playerLayout ? new NamespacedKey(plugin, "kit-layout-item") : null;
        placeholderKey = new NamespacedKey(plugin, "kit-placeholder-item");

        KitManager kitManager = plugin.getKitManager();
        Kit kit = kitManager.getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return InventoryResult.ERROR;
        }

        String title = kitManager.getEditorTitle().replace("%kit%", kit.getDisplayName());
        createInventory(title, kitManager.getEditorSize());

        // Player mode first tries the player's saved layout; kit mode uses an empty map so it
        // falls through to the kit's layout.
        Map<Integer, ItemStack> layout = playerLayout
                ? kitManager.getPlayerKitLayout(player, kitId)
                : Collections.emptyMap();
        if (layout != null && !layout.isEmpty()) {
            layout.forEach(this::setEditorItem);
        } else if (kit.hasLayout()) {
            kit.getLayoutItems().forEach(this::setEditorItem);
        } else {
            // The last fallback lays the kit items out in order from slot 0 and stops at the chest
            // size: 50 items in a 45-slot chest show the first 45.
            for (int i = 0; i < kit.getClonedItems().size() && i < getInventory().getSize(); i++) {
                ItemStack item = kit.getClonedItems().get(i);
                getInventory().setItem(i, playerLayout ? tagLayoutItem(item) : item);
            }
        }

        // Runs after loading so panes only go into slots that are still empty.
        fillGlassSlots();

        return InventoryResult.SUCCESS;
    }

    /**
     * Builds a slot-to-item map from the closed chest, saves it through the mode's KitManager
     * method, then tells the player whether anything changed.
     */
    @Override
    protected void onClose(InventoryCloseEvent event, Template plugin, Player player) {
        // No kit id was read at open, so there is nothing to save.
        if (kitId == null) {
            return;
        }

        // A tagged item still on the cursor goes back into the editor first (onto its own stack or
        // the first empty slot), so the layout keeps it.
        if (isLayoutItem(player.getItemOnCursor())) {
            event.getInventory().addItem(player.getItemOnCursor());
        }

        // Only the first 41 slots are saved
        int size = Math.min(event.getInventory().getSize(), KitManager.PLAYER_LAYOUT_SIZE);
        // The min covers chests smaller than PLAYER_LAYOUT_SIZE, so a 27-slot editor reads slots 0
        // to 26 only. The LinkedHashMap keeps slots in ascending order.
        Map<Integer, ItemStack> layout = new LinkedHashMap<>();
        for (int slot = 0; slot < size; slot++) {
            ItemStack item = event.getInventory().getItem(slot);
            // Empty slots and filler panes are left out, so a slot whose item was taken away is
            // absent from the saved map.
            if (!isItemPresent(item) || isPlaceholderItem(item)) {
                continue;
            }
            // Untagged items found in the chest are left out of a personal layout.
            if (playerLayout && !isLayoutItem(item)) {
                continue;
            }
            // Saved copies lose the layout tag in player mode and are clones in kit mode, so the
            // map holds no stack that is still in the open chest.
            layout.put(slot, playerLayout ? stripLayoutTag(item) : item.clone());
        }

        // Each update method returns whether the stored layout changed, which picks KIT_SAVED or
        // KIT_NOT_CHANGED.
        boolean updated = playerLayout
                ? plugin.getKitManager().updatePlayerKitLayout(player, kitId, layout)
                : plugin.getKitManager().updateKitLayout(kitId, layout);
        Message message = updated ? Message.KIT_SAVED : Message.KIT_NOT_CHANGED;
        message(player, message, "%kit%", kitId);
        // Runs after the save: tagged kit copies or panes still on the cursor are deleted so they
        // do not stay with the player.
        clearCursorItem(player);
    }

    /**
     * Kit mode only blocks drops, clicks outside the window and picking up panes. Player mode
     * further limits clicks to plain moves of tagged items inside the chest.
     */
    @Override
    protected void onClick(InventoryClickEvent event, Template plugin, Player player) {
        // Clicks outside the window are cancelled outright.
        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            return;
        }

        // Dropping is refused in both modes, so no item leaves the editor by being thrown out.
        if (isDropAction(event.getAction()) || isDropClick(event.getClick())) {
            event.setCancelled(true);
            return;
        }

        // In kit mode too a pane is never picked up; an item put on one replaces it.
        if (!playerLayout && isPlaceholderItem(event.getCurrentItem())) {
            event.setCancelled(true);
            if (isItemPresent(event.getCursor())) {
                event.setCurrentItem(event.getCursor().clone());
                player.setItemOnCursor(null);
            }
            return;
        }

        // Past this point only player mode applies; kit mode lets every other click through,
        // including clicks in the player's own inventory.
        if (!playerLayout) {
            return;
        }

        // The player's own inventory is locked, so none of its items can be added to a personal
        // layout.
        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            event.setCancelled(true);
            return;
        }

        // These actions move items between inventories, gather stacks or swap with the hotbar, so
        // they are refused even inside the chest.
        InventoryAction action = event.getAction();
        if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY
                || action == InventoryAction.COLLECT_TO_CURSOR
                || action == InventoryAction.HOTBAR_SWAP
                || action == InventoryAction.HOTBAR_MOVE_AND_READD) {
            event.setCancelled(true);
            return;
        }

        // Shift, double, number-key, off-hand and middle clicks are refused as well, which leaves
        // plain left and right clicks.
        ClickType click = event.getClick();
        if (click.isShiftClick()
                || click == ClickType.DOUBLE_CLICK
                || click == ClickType.NUMBER_KEY
                || click == ClickType.SWAP_OFFHAND
                || click == ClickType.MIDDLE) {
            event.setCancelled(true);
            return;
        }

        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();

        // A layout item dropped on a placeholder replaces it
        if (isPlaceholderItem(current)) {
            event.setCancelled(true);
            if (isLayoutItem(cursor)) {
                // The whole cursor stack is copied into the slot, overwriting the pane, and the
                // cursor is emptied.
                event.setCurrentItem(cursor.clone());
                player.setItemOnCursor(null);
            }
            return;
        }

        // An untagged item on the cursor cannot be placed, and an untagged item in the chest
        // cannot be picked up or swapped.
        if (isItemPresent(cursor) && !isLayoutItem(cursor)) {
            event.setCancelled(true);
            return;
        }

        if (isItemPresent(current) && !isLayoutItem(current)) {
            event.setCancelled(true);
        }
    }

    /**
     * Kit mode allows every drag. In player mode a drag is cancelled as soon as one raw slot lies
     * in the player's inventory, or when the dragged stack is untagged.
     */
    @Override
    protected void onDrag(InventoryDragEvent event, Template plugin, Player player) {
        if (!playerLayout || getInventory() == null) {
            return;
        }

        int topSize = getInventory().getSize();
        for (Integer slot : event.getRawSlots()) {
            // Raw slots number the chest first, so with a 54-slot chest raw slot 54 is the first
            // slot of the player's inventory.
            if (slot >= topSize) {
                event.setCancelled(true);
                return;
            }
        }

        ItemStack oldCursor = event.getOldCursor();
        if (isItemPresent(oldCursor) && !isLayoutItem(oldCursor)) {
            event.setCancelled(true);
        }
    }

    /**
     * Used for saved layouts, whose slots may not fit this chest: slot 50 in a 45-slot editor, a
     * negative slot or a null item is skipped. Player mode places tagged copies and kit mode
     * places plain clones.
     */
    private void setEditorItem(Integer slot, ItemStack item) {
        if (slot == null || slot < 0 || slot >= getInventory().getSize() || item == null) {
            return;
        }
        getInventory().setItem(slot, playerLayout ? tagLayoutItem(item) : item.clone());
    }

    private void fillGlassSlots() {
        if (getInventory() == null) {
            return;
        }
        for (int slot = 0; slot < getInventory().getSize(); slot++) {
            if (!isItemPresent(getInventory().getItem(slot))) {
                getInventory().setItem(slot, createPlaceholderItem());
            }
        }
    }

    /**
     * Builds a gray pane with a blank name and a byte tag under placeholderKey. isPlaceholderItem
     * looks for that tag rather than the material, so a gray pane that belongs to the kit is not
     * taken for filler.
     */
    private ItemStack createPlaceholderItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        if (placeholderKey == null) {
            return item;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(" ");
        meta.getPersistentDataContainer().set(placeholderKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private boolean isDropAction(InventoryAction action) {
        return action == InventoryAction.DROP_ALL_CURSOR
                || action == InventoryAction.DROP_ONE_CURSOR
                || action == InventoryAction.DROP_ALL_SLOT
                || action == InventoryAction.DROP_ONE_SLOT;
    }

    private boolean isDropClick(ClickType click) {
        return click == ClickType.DROP || click == ClickType.CONTROL_DROP;
    }

    /**
     * Returns a clone, or null for null input, in every case. Only in player mode with both a key
     * and meta present does the clone get the byte tag.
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
        meta.getPersistentDataContainer().set(layoutKey, PersistentDataType.BYTE, (byte) 1);
        clone.setItemMeta(meta);
        return clone;
    }

    /**
     * Inverse of tagLayoutItem: it clones the item and removes the layout key, so stored personal
     * layouts do not hold the tag.
     */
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

    /**
     * True only in player mode, for an item whose persistent data has the layout key; in kit mode
     * every call returns false.
     */
    private boolean isLayoutItem(ItemStack item) {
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

    /**
     * Checks the pane tag in both modes; an item without meta is never a pane.
     */
    private boolean isPlaceholderItem(ItemStack item) {
        if (item == null || placeholderKey == null) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container != null && container.has(placeholderKey, PersistentDataType.BYTE);
    }

    /**
     * Treats both null and an AIR stack as an empty slot.
     */
    private boolean isItemPresent(ItemStack item) {
        return item != null && item.getType() != Material.AIR;
    }

    /**
     * Other cursor items are left alone, so an item the player owns stays on the cursor.
     */
    private void clearCursorItem(Player player) {
        if (player == null) {
            return;
        }
        if (isLayoutItem(player.getItemOnCursor()) || isPlaceholderItem(player.getItemOnCursor())) {
            player.setItemOnCursor(null);
        }
    }
}
