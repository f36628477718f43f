// Stand-in for the Bukkit API's org.bukkit.permissions.Permissible.
package org.bukkit.permissions;

public interface Permissible {

    /** The explicit value, else the registered permission's default, else operators only. */
    boolean hasPermission(String name);
}
