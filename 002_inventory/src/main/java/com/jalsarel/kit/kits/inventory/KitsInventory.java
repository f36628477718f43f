package com.jalsarel.kit.kits.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.exceptions.InventoryOpenException;
import com.jalsarel.kit.inventory.VInventory;
import com.jalsarel.kit.kits.Kit;
import com.jalsarel.kit.kits.KitGuiItem;
import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Kits menu. Middle click previews a kit, right click opens the player's own layout editor after a
 * permission check, and left click gives the kit.
 */
public class KitsInventory extends VInventory {

    @Override
    public InventoryResult openInventory(Template plugin, Player player, int page, Object... args) throws InventoryOpenException {
        KitManager kitManager = plugin.getKitManager();
        createInventory(kitManager.getGuiTitle(), kitManager.getGuiSize());
        setDisableClick(true);

        // The filler goes in first, so kit and help items placed later replace it in their slots.
        if (kitManager.isGuiFillEmpty()) {
            fill(kitManager.getGuiFiller(), kitManager.getGuiSize());
        }

        for (Kit kit : kitManager.getKitsSorted()) {
            int slot = kit.getSlot();
            // Kits whose slot lies outside the menu are not shown.
            if (slot < 0 || slot >= kitManager.getGuiSize()) {
                continue;
            }
            ItemStack item = kitManager.buildDisplayItem(player, kit, false);
            addItem(slot, item).setClick(event -> {
                // Cancelled on every click so the display item cannot be taken.
                event.setCancelled(true);
                if (event.getClick() == ClickType.MIDDLE) {
                    kitManager.openPreview(player, kit.getId());
                    return;
                }
                if (event.getClick().isRightClick()) {
                    if (!kitManager.hasPermission(player, kit)) {
                        message(player, Message.KIT_NO_PERMISSION, "%perm%", kitManager.getPermissionText(kit));
                        return;
                    }
                    kitManager.openPlayerEditor(player, kit.getId());
                    return;
                }
                if (event.getClick().isLeftClick()) {
                    kitManager.giveKit(player, kit, false);
                }
            });
        }

        KitGuiItem helpItem = kitManager.getGuiHelpItem();
        // The help item is added only when its slot is below the menu size.
        if (helpItem != null && helpItem.getSlot() < kitManager.getGuiSize()) {
            addItem(helpItem.getSlot(), helpItem.getItem());
        }

        return InventoryResult.SUCCESS;
    }

    private void fill(ItemStack filler, int size) {
        if (filler == null) {
            return;
        }
        for (int slot = 0; slot < size; slot++) {
            // Each slot gets its own copy of the filler.
            addItem(slot, filler.clone());
        }
    }
}
