// Stand-in for the Bukkit API's org.bukkit.Material (the items the plug-in and its tests use).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0),
    BARRIER(64),
    BOOK(64),
    ANVIL(64),
    BLACK_STAINED_GLASS_PANE(64),
    GRAY_STAINED_GLASS_PANE(64),
    WHITE_CANDLE(64),
    PINK_CANDLE(64),
    PURPLE_CANDLE(64),
    GREEN_CANDLE(64),
    LIME_CANDLE(64),
    DIAMOND_SWORD(1),
    IRON_SWORD(1),
    BOW(1),
    ARROW(64),
    BREAD(64),
    COOKED_BEEF(64),
    GOLDEN_APPLE(64),
    ENDER_PEARL(16),
    IRON_HELMET(1),
    IRON_CHESTPLATE(1),
    IRON_LEGGINGS(1),
    IRON_BOOTS(1),
    STONE(64),
    DIRT(64),
    OAK_PLANKS(64),
    TORCH(64);

    private final int maxStack;

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Finds a material by name, ignoring case, surrounding blanks and a "minecraft:" prefix.
     *
     * @return the material, or null when the name is unknown
     */
    public static Material matchMaterial(String name) {
        String filtered = name.trim().toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring("MINECRAFT:".length());
        }
        filtered = filtered.replaceAll("\\s+", "_");
        for (final Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
