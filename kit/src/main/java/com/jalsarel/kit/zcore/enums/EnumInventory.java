package com.jalsarel.kit.zcore.enums;

/**
 * The menus of the plugin. Each id is distinct, so updateAllPlayer can pick menus by id.
 */
public enum EnumInventory {
    KITS(1),
    KITS_ADMIN(2),
    KIT_EDITOR(3),
    KIT_PREVIEW(4);

    private final int id;

    EnumInventory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
