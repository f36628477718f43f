/*
 * Opens a read-only chest showing a kit's contents. Items come from KitManager's preview layout
 * for the player when that map has entries; otherwise they come from the kit's item list, placed
 * in order from slot 0. Out-of-range slots and air are skipped in both cases. Each successful open
 * is recorded with KitManager and announced to the player, and every click and drag is cancelled.
 */
package com.jalsarel.kit.kits.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.exceptions.InventoryOpenException;
import com.jalsarel.kit.inventory.VInventory;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

public class KitPreviewInventory extends VInventory {

    @Override
    public InventoryResult openInventory(Template plugin, Player player, int page, Object... args)
            throws InventoryOpenException {
        // With no kit id the method fails before any message is sent or any preview is recorded.
        if (args == null || args.length == 0) {
            return InventoryResult.ERROR;
        }

        String kitId = String.valueOf(args[0]);
        KitManager kitManager = plugin.getKitManager();
        Kit kit = kitManager.getKit(kitId);
        if (kit == null) {
            message(player, Message.KIT_NOT_FOUND, "%kit%", kitId);
            return InventoryResult.ERROR;
        }

        String title = kitManager.getPreviewTitle().replace("%kit%", kit.getDisplayName());
        createInventory(title, kitManager.getPreviewSize());
        setDisableClick(true);

        Map<Integer, ItemStack> layout = kitManager.getPreviewLayout(player, kit);
        // getPreviewLayout must return a map rather than null, since isEmpty is called on it
        // directly.
        if (!layout.isEmpty()) {
            layout.forEach((slot, item) -> {
                if (slot >= 0 && slot < getInventory().getSize()
                        && item != null && item.getType() != Material.AIR) {
                    getInventory().setItem(slot, item.clone());
                }
            });
        } else {
            List<ItemStack> items = kit.getClonedItems();
            for (int i = 0; i < items.size() && i < getInventory().getSize(); i++) {
                ItemStack item = items.get(i);
                if (item != null && item.getType() != Material.AIR) {
                    getInventory().setItem(i, item);
                }
            }
        }

        // The preview is counted only after the chest is built; both ERROR returns above skip it.
        kitManager.recordPreview(kit.getId());
        message(player, Message.KIT_PREVIEW_OPENED, "%kit%", kit.getDisplayName());
        return InventoryResult.SUCCESS;
    }

    /**
     * Cancelled here as well as through setDisableClick(true), so nothing can be taken from or put
     * into the preview.
     */
    @Override
    protected void onClick(InventoryClickEvent event, Template plugin, Player player) {
        event.setCancelled(true);
    }

    @Override
    protected void onDrag(InventoryDragEvent event, Template plugin, Player player) {
        event.setCancelled(true);
    }
}
