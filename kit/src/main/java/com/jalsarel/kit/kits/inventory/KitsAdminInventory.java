/*
 * Shows every kit as an icon at its stored slot in an admin chest. Click types on an icon trigger
 * KitManager actions, and a plain left click lets the icon be moved. Icons carry the kit id in
 * their persistent data under kitKey, and onClick and onDrag keep moves inside the chest, below
 * moveLimit and off the help and create slots. onClose scans the chest for tagged icons and passes
 * each kit's new slot to updateKitSlots. openInventory must run first, since it sets the key,
 * limit and reserved slots that the handlers read.
 */
package com.jalsarel.kit.kits.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.exceptions.InventoryOpenException;
import com.jalsarel.kit.inventory.VInventory;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.kits.KitGuiItem;
import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class KitsAdminInventory extends VInventory {

    private NamespacedKey kitKey;
    private int moveLimit;
    private Set<Integer> reservedSlots = new HashSet<>();

    @Override
    public InventoryResult openInventory(Template plugin, Player player, int page, Object... args)
            throws InventoryOpenException {
        KitManager kitManager = plugin.getKitManager();
        createInventory(kitManager.getAdminTitle(), kitManager.getAdminSize());
        setDisableClick(false);

        kitKey = new NamespacedKey(plugin, "kit-id");
        // Icons can only be moved into slots below the smaller of the two sizes. For example, gui
        // 27 and admin 54 give 27, so slots 27 to 53 refuse clicks and drags. A limit of 0 turns
        // the check off.
        moveLimit = Math.min(kitManager.getGuiSize(), kitManager.getAdminSize());
        // Reset on each open so that slots reserved by an earlier open do not carry over.
        reservedSlots = new HashSet<>();

        if (kitManager.isAdminFillEmpty()) {
            // Filler clones go in first; the icons and buttons added later replace them.
            fill(kitManager.getAdminFiller(), kitManager.getAdminSize());
        }

        for (Kit kit : kitManager.getKitsSorted()) {
            int slot = kit.getSlot();
            // A kit whose slot is outside the chest gets no icon, so onClose cannot find it and
            // sends no new slot for it.
            if (slot >= 0 && slot < kitManager.getAdminSize()) {
                ItemStack icon = kitManager.buildDisplayItem(player, kit, true);
                // onClose reads this tag back to tell which kit sits in each slot.
                tagKitItem(icon, kit.getId());
                // Right click calls openEditor, middle calls importInventory, shift-left and
                // shift-right start the cooldown and permission edits, and double click gives the
                // kit. A plain left click stays uncancelled so the icon can be picked up and
                // moved.
                this.addItem(slot, icon).setClick(event -> {
                    ClickType click = event.getClick();
                    if (click == ClickType.RIGHT) {
                        event.setCancelled(true);
                        kitManager.openEditor(player, kit.getId());
                    } else if (click == ClickType.MIDDLE) {
                        event.setCancelled(true);
                        kitManager.importInventory(player, kit.getId());
                    } else if (click == ClickType.SHIFT_LEFT) {
                        event.setCancelled(true);
                        kitManager.beginCooldownEdit(player, kit);
                    } else if (click == ClickType.SHIFT_RIGHT) {
                        event.setCancelled(true);
                        kitManager.beginPermissionEdit(player, kit);
                    } else if (click == ClickType.DOUBLE_CLICK) {
                        event.setCancelled(true);
                        kitManager.giveKit(player, kit, true);
                    } else if (click != ClickType.LEFT) {
                        // A number key, a drop or an off-hand swap would carry the icon out of
                        // the menu.
                        event.setCancelled(true);
                    }
                });
            }
        }

        KitGuiItem help = kitManager.getAdminHelpItem();
        // The slot is reserved before the item is added, so onClick and onDrag refuse it and
        // onClose skips it.
        if (help != null && help.getSlot() < kitManager.getAdminSize()) {
            reservedSlots.add(help.getSlot());
            this.addItem(help.getSlot(), help.getItem()).setClick(event -> event.setCancelled(true));
        }

        KitGuiItem create = kitManager.getAdminCreateItem();
        if (create != null && create.getSlot() < kitManager.getAdminSize()) {
            reservedSlots.add(create.getSlot());
            this.addItem(create.getSlot(), create.getItem()).setClick(event -> {
                event.setCancelled(true);
                kitManager.beginCreateKit(player);
            });
        }

        return InventoryResult.SUCCESS;
    }

    @Override
    protected void onClick(InventoryClickEvent event, Template plugin, Player player) {
        // Clicks outside the window are not cancelled here.
        if (event.getClickedInventory() == null) {
            return;
        }

        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            event.setCancelled(true);
            return;
        }

        // Raw slot numbers match chest slots because the chest comes first in raw numbering.
        if (!reservedSlots.isEmpty() && reservedSlots.contains(event.getRawSlot())) {
            event.setCancelled(true);
            return;
        }

        if (moveLimit > 0 && event.getRawSlot() >= moveLimit) {
            event.setCancelled(true);
        }
    }

    @Override
    protected void onDrag(InventoryDragEvent event, Template plugin, Player player) {
        if (getInventory() == null) {
            return;
        }

        int topSize = getInventory().getSize();
        // A raw slot in the player's inventory, a reserved slot or a slot past moveLimit cancels
        // the whole drag.
        for (Integer slot : event.getRawSlots()) {
            if (slot >= topSize) {
                event.setCancelled(true);
                return;
            }
            if (!reservedSlots.isEmpty() && reservedSlots.contains(slot)) {
                event.setCancelled(true);
                return;
            }
            if (moveLimit > 0 && slot >= moveLimit) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @Override
    protected void onClose(InventoryCloseEvent event, Template plugin, Player player) {
        if (getInventory() == null) {
            return;
        }

        // Read back the tagged kit icons to persist their new positions
        Map<String, Integer> slots = new HashMap<>();
        // Uses the same bound as the move checks, capped by the chest size, so only slots an icon
        // can be moved into are scanned.
        int limit = moveLimit > 0 ? Math.min(moveLimit, getInventory().getSize()) : getInventory().getSize();
        for (int slot = 0; slot < limit; slot++) {
            if (!reservedSlots.isEmpty() && reservedSlots.contains(slot)) {
                continue;
            }
            ItemStack item = event.getInventory().getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            if (meta == null) {
                continue;
            }
            PersistentDataContainer container = meta.getPersistentDataContainer();
            if (container == null || kitKey == null) {
                continue;
            }
            String kitId = container.get(kitKey, PersistentDataType.STRING);
            if (kitId == null || kitId.isEmpty()) {
                continue;
            }
            // The lowest slot wins if a kit id shows up twice: icons for one kit in slots 3 and 10
            // save slot 3.
            if (!slots.containsKey(kitId)) {
                slots.put(kitId, slot);
            }
        }

        if (!slots.isEmpty()) {
            KitManager kitManager = plugin.getKitManager();
            // The message is sent only when updateKitSlots reports a change; an empty map skips
            // the call entirely.
            boolean changed = kitManager.updateKitSlots(slots);
            if (changed) {
                message(player, Message.KITS_ADMIN_ORDER_SAVED);
            }
        }

        // An icon still held on the cursor is deleted so it cannot leave the menu. Because it was
        // not in any slot, its kit is missing from the map sent above.
        ItemStack cursor = player.getItemOnCursor();
        if (isKitItem(cursor)) {
            player.setItemOnCursor(null);
        }
    }

    /**
     * Puts a separate clone into each slot from 0 to size - 1; a null filler leaves the chest
     * empty.
     */
    private void fill(ItemStack filler, int size) {
        if (filler == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            this.addItem(i, filler.clone());
        }
    }

    /**
     * Writes the kit id as a string under kitKey. A null or empty id or missing meta skips the
     * tag, which leaves the icon untracked by onClose.
     */
    private void tagKitItem(ItemStack item, String kitId) {
        if (item == null || kitId == null || kitId.isEmpty() || kitKey == null) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(kitKey, PersistentDataType.STRING, kitId);
        item.setItemMeta(meta);
    }

    /**
     * Checks only that the kit key is present, whatever id it holds.
     */
    private boolean isKitItem(ItemStack item) {
        if (item == null || kitKey == null) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer container = meta.getPersistentDataContainer();
        return container != null && container.has(kitKey, PersistentDataType.STRING);
    }
}
