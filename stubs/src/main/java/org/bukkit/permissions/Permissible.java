// Stand-in for the Bukkit API's org.bukkit.permissions.Permissible.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {

    /** True when the node has an explicit value for this object. */
    boolean isPermissionSet(String name);

    /** The explicit value, else the registered permission's default, else operators only. */
    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);
}
