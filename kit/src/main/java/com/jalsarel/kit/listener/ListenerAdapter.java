package com.jalsarel.kit.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hooks a plugin part overrides to hear of events. ZPlugin's listener calls them on every
 * adapter added with addListener; by default they do nothing.
 */
public abstract class ListenerAdapter {

    protected void onPlayerTalk(AsyncPlayerChatEvent event, String message) {
    }

    protected void onQuit(PlayerQuitEvent event, Player player) {
    }
}
