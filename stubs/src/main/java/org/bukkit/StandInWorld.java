// Stand-in Minecraft server: the world, where dropped items are only reported.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.StandInPlayer;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {

    private final StandInServer server;
    private final String name;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /** Prints "[player] (dropped) item" for the player standing there (each stands on its own spot); no entity is made. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        String who = name;
        for (final Player player : server.getOnlinePlayers()) {
            if (player.getLocation().getX() == location.getX() && player.getLocation().getZ() == location.getZ()) {
                who = player.getName();
            }
        }
        server.print("[" + who + "] (dropped) " + StandInPlayer.describe(item));
        return null;
    }
}
