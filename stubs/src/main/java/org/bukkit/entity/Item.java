// Stand-in for the Bukkit API's org.bukkit.entity.Item (a dropped item).
package org.bukkit.entity;

public interface Item {
}
