// Stand-in for the Bukkit API's org.bukkit.Sound (the sounds the plug-in plays).
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO,
    ENTITY_PLAYER_LEVELUP
}
