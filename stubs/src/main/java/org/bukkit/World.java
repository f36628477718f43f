// Stand-in for the Bukkit API's org.bukkit.World.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    /** Drops a copy of the item at the location. */
    Item dropItemNaturally(Location location, ItemStack item);
}
