// Stand-in for the Bukkit API's org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    /** Spigot's extra player methods. */
    class Spigot {

        /** Sends the components to the given place (chat or action bar). */
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
