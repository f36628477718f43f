// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Hands the event to every registered handler that accepts it, by priority. */
    void callEvent(Event event);

    Permission getPermission(String name);

    /** @throws IllegalArgumentException when a permission of that name exists */
    void addPermission(Permission perm);

    void removePermission(Permission perm);

    void removePermission(String name);

    Plugin getPlugin(String name);
}
