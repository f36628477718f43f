package com.jalsarel.kit.zcore.enums;

/**
 * Permission nodes the code checks by name. plugin.yml declares both with their defaults.
 */
public enum Permission {
    KITS_ADMIN("kits.admin"),
    KITS_NO_COOLDOWN("kits.nocooldown");

    private final String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
