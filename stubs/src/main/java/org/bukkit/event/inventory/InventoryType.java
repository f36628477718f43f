// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryType (the kinds the plug-in meets).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27),
    PLAYER(41),
    /** The player's own inventory screen (shown when no menu is open). */
    CRAFTING(5);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
