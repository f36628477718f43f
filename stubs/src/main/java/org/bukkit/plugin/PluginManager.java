// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    Permission getPermission(String name);

    /** @throws IllegalArgumentException when a permission of that name exists */
    void addPermission(Permission perm);

    void removePermission(Permission perm);
}
