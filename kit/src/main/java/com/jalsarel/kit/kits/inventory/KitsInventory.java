/*
 * Builds the kit selection menu a player sees and turns clicks on kit icons into actions.
 * openInventory takes the title and size from the KitManager and can fill every slot with a filler
 * copy. It then places each sorted kit at its configured slot, followed by the help item. Each kit
 * icon is bound to handleKitClick, where a middle click opens the preview, a right click opens the
 * personal editor and a left click claims the kit.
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

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class KitsInventory extends VInventory {
    /**
     * Either this or the admin permission unlocks right-click editing, but the denial message only
     * names this one.
     */
    private static final String KIT_EDIT_PERMISSION = "kits.edit";
    private static final String KIT_ADMIN_PERMISSION = "kits.admin";

    @Override
    public InventoryResult openInventory(Template template, Player player, int page, Object... args)
            throws InventoryOpenException {
        KitManager kitManager = template.getKitManager();

        createInventory(kitManager.getGuiTitle(), kitManager.getGuiSize());
        setDisableClick(true);

        if (kitManager.isGuiFillEmpty()) {
            fill(kitManager.getGuiFiller(), kitManager.getGuiSize());
        }

        for (Kit kit : kitManager.getKitsSorted()) {
            int slot = kit.getSlot();

            // A kit whose slot falls outside 0 to size-1 is skipped rather than placed; for
            // example, slot 27 in a 27-slot menu is skipped.
            if (slot < 0 || slot >= kitManager.getGuiSize()) {
                continue;
            }

            // Kit icons are added after the filler, so theirs is the later addItem call for a
            // shared slot, and each click handler captures its own kit and player.
            addItem(slot, kitManager.buildDisplayItem(player, kit, false))
                    .setClick(event -> handleKitClick(kitManager, player, kit, event));
        }

        KitGuiItem helpItem = kitManager.getGuiHelpItem();
        // The help item is added after all kits, so for a slot shared with a kit its addItem call
        // comes last.
        if (helpItem != null && helpItem.getSlot() < kitManager.getGuiSize()) {
            addItem(helpItem.getSlot(), helpItem.getItem());
        }

        return InventoryResult.SUCCESS;
    }

    /**
     * Each slot gets its own clone of the filler, so no two slots share one ItemStack, and a null
     * filler leaves the slots unfilled.
     */
    private void fill(ItemStack filler, int size) {
        if (filler == null) {
            return;
        }

        for (int index = 0; index < size; index++) {
            addItem(index, filler.clone());
        }
    }

    private void handleKitClick(KitManager kitManager, Player player, Kit kit, InventoryClickEvent event) {
        // The event is cancelled before any branch, so the click is cancelled even for click types
        // that match no case below.
        event.setCancelled(true);

        ClickType clickType = event.getClick();
        // The middle click is tested first and returns, so it never reaches the right-click or
        // left-click branches.
        if (clickType == ClickType.MIDDLE) {
            kitManager.openPreview(player, kit.getId());
            return;
        }

        // Bukkit's isRightClick also covers shift-right, and editing requires both an edit or
        // admin permission and the kit's own permission, each reported with its own text.
        if (clickType.isRightClick()) {
            if (!player.hasPermission(KIT_EDIT_PERMISSION) && !player.hasPermission(KIT_ADMIN_PERMISSION)) {
                message(player, Message.KIT_NO_PERMISSION, "%perm%", KIT_EDIT_PERMISSION);
                return;
            }

            if (!kitManager.hasPermission(player, kit)) {
                message(player, Message.KIT_NO_PERMISSION, "%perm%", kitManager.getPermissionText(kit));
                return;
            }

            kitManager.openPlayerEditor(player, kit.getId());
            return;
        }

        if (clickType.isLeftClick()) {
            kitManager.giveKit(player, kit, false);
        }
    }
}
