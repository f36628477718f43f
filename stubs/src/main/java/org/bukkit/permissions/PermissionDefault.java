// Stand-in for the Bukkit API's org.bukkit.permissions.PermissionDefault.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE,
    FALSE,
    OP,
    NOT_OP;

    /** Whether a holder with the given operator state has the permission by default. */
    public boolean getValue(boolean op) {
        return switch (this) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** The default for a plugin.yml value (true, false, op, not op, ...), or null when unknown. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
