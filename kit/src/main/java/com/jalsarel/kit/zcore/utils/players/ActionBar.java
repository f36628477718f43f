/*
 * Converts a string carrying '§' color codes into chat components with fromLegacyText, then sends
 * them to the player's action bar slot.
 */
package com.jalsarel.kit.zcore.utils.players;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Shows a text above the player's hotbar.
 */
public final class ActionBar {

    private ActionBar() {
    }

    public static void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
