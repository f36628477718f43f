/*
 * Holds no state beyond the two references it is given. Chat and quit events reach each adapter in
 * list order. Click, drag and close events go to the inventory manager only when the acting entity
 * is a player.
 */
package com.jalsarel.kit.listener;

import com.jalsarel.kit.inventory.InventoryManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The one Bukkit listener of the plugin. It hands chat and quit on to the adapters, and menu
 * events on to the inventory manager.
 */
public class AdapterListener implements Listener {
    /**
     * This is ZPlugin's own list, not a copy, so adapters added after this listener is registered
     * are still called.
     */
    private final List<ListenerAdapter> adapters;
    private final InventoryManager inventoryManager;

    public AdapterListener(List<ListenerAdapter> adapters, InventoryManager inventoryManager) {
        this.adapters = adapters;
        this.inventoryManager = inventoryManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // This chat event usually fires off the main server thread, so adapter code reached here
        // cannot assume it runs on that thread.
        adapters.forEach(adapter -> adapter.onPlayerTalk(event, event.getMessage()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        adapters.forEach(adapter -> adapter.onQuit(event, event.getPlayer()));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The check comes before the cast so the cast cannot fail, and clicks by any other human
        // entity are ignored.
        if (event.getWhoClicked() instanceof Player) {
            inventoryManager.onClick(event, (Player) event.getWhoClicked());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            inventoryManager.onDrag(event, (Player) event.getWhoClicked());
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player) {
            inventoryManager.onClose(event, (Player) event.getPlayer());
        }
    }
}
