package com.jalsarel.kit.inventory;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.zcore.enums.EnumInventory;
import com.jalsarel.kit.zcore.utils.inventory.InventoryResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Opens the registered menus and hands each player's menu the events of its view.
 */
public class InventoryManager {
    private final Template plugin;
    private final Map<EnumInventory, VInventory> inventories = new EnumMap<>(EnumInventory.class);
    private final Map<UUID, OpenMenu> openMenus = new ConcurrentHashMap<>();

    public InventoryManager(Template plugin) {
        this.plugin = plugin;
    }

    public void registerInventory(EnumInventory type, VInventory inventory) {
        inventories.put(type, inventory);
    }

    /**
     * Builds a new object of the registered menu and opens it for the player on SUCCESS. The menu
     * the player had open gets its onClose, as when the player closes it.
     */
    public void createInventory(EnumInventory type, Player player, int page, Object... args) {
        open(type, player, page, args, false);
    }

    /**
     * Rebuilds, with the arguments of its opening, the open menu of every player whose menu has
     * one of the ids.
     */
    public void updateAllPlayer(int... ids) {
        for (OpenMenu menu : new ArrayList<>(openMenus.values())) {
            for (int id : ids) {
                if (menu.type.getId() == id) {
                    open(menu.type, menu.player, menu.page, menu.args, true);
                    break;
                }
            }
        }
    }

    private void open(EnumInventory type, Player player, int page, Object[] args, boolean rebuild) {
        final VInventory registered = inventories.get(type);
        if (registered == null) {
            return;
        }
        final VInventory menu;
        final InventoryResult result;
        try {
            menu = registered.getClass().getDeclaredConstructor().newInstance();
            result = menu.openInventory(plugin, player, page, args);
        } catch (Exception exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the menu " + type, exception);
            return;
        }
        if (result != InventoryResult.SUCCESS || menu.getInventory() == null) {
            return;
        }
        if (rebuild) {
            // The replaced menu is not closed by the player, so it must not run its onClose: the
            // admin menu's onClose would ask for another rebuild.
            openMenus.remove(player.getUniqueId());
        }
        player.openInventory(menu.getInventory());
        openMenus.put(player.getUniqueId(), new OpenMenu(type, player, page, args, menu));
    }

    public void onClick(InventoryClickEvent event, Player player) {
        final VInventory menu = getMenu(player, event.getView().getTopInventory());
        if (menu == null) {
            return;
        }
        if (menu.isDisableClick()) {
            event.setCancelled(true);
        }
        if (event.getClickedInventory() == menu.getInventory()) {
            final ItemButton button = menu.getButton(event.getSlot());
            if (button != null) {
                button.onClick(event);
            }
        }
        menu.onClick(event, plugin, player);
    }

    public void onDrag(InventoryDragEvent event, Player player) {
        final VInventory menu = getMenu(player, event.getView().getTopInventory());
        if (menu != null) {
            menu.onDrag(event, plugin, player);
        }
    }

    public void onClose(InventoryCloseEvent event, Player player) {
        final VInventory menu = getMenu(player, event.getInventory());
        if (menu != null) {
            // Forgotten first, so a rebuild that onClose asks for does not reopen this menu.
            openMenus.remove(player.getUniqueId());
            menu.onClose(event, plugin, player);
        }
    }

    private VInventory getMenu(Player player, Object topInventory) {
        final OpenMenu open = openMenus.get(player.getUniqueId());
        return open != null && open.menu.getInventory() == topInventory ? open.menu : null;
    }

    private static final class OpenMenu {
        private final EnumInventory type;
        private final Player player;
        private final int page;
        private final Object[] args;
        private final VInventory menu;

        private OpenMenu(EnumInventory type, Player player, int page, Object[] args, VInventory menu) {
            this.type = type;
            this.player = player;
            this.page = page;
            this.args = args;
            this.menu = menu;
        }
    }
}
