/*
 * Sends chat from players who have a pending kit chat action to KitManager instead of broadcasting
 * it, and drops that pending action when the player quits.
 */
package com.jalsarel.kit.kits;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.listener.ListenerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class KitListener extends ListenerAdapter {

    private final Template plugin;
    private final KitManager kitManager;

    public KitListener(Template plugin, KitManager kitManager) {
        this.plugin = plugin;
        this.kitManager = kitManager;
    }

    @Override
    protected void onPlayerTalk(AsyncPlayerChatEvent event, String message) {
        Player player = event.getPlayer();
        if (!kitManager.hasChatAction(player)) {
            return;
        }
        // The message is cancelled so other players never see it. AsyncPlayerChatEvent can fire
        // off the main thread, so runTask moves the KitManager handling back onto the server
        // thread.
        event.setCancelled(true);
        Bukkit.getScheduler().runTask(plugin, () -> kitManager.handleChatInput(player, message));
    }

    @Override
    protected void onQuit(PlayerQuitEvent event, Player player) {
        kitManager.clearChatAction(player);
    }
}
