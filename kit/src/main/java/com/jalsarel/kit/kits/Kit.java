/*
 * Holds one kit's settings and contents. The cooldown methods all go through one key built from
 * the id, so applyCooldown and getRemainingSeconds share the same entry for each player.
 */
package com.jalsarel.kit.kits;

import com.jalsarel.kit.zcore.utils.builder.CooldownBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One kit: its menu icon and slot, permission, cooldown, and its items either as a list or as a
 * slot layout. Cooldowns are kept per player in CooldownBuilder under "kit:<id>".
 */
public class Kit {
    private final String id;
    private final String displayName;
    private final ItemStack displayItem;
    private final List<ItemStack> items;
    /**
     * Not final because setLayoutItems swaps in a fresh copy; the getter returns the live map.
     */
    private Map<Integer, ItemStack> layoutItems = new LinkedHashMap<>();
    private int slot;
    private String permission;
    private int cooldownSeconds;

    public Kit(String id, String displayName, ItemStack displayItem, int slot, String permission, int cooldownSeconds,
               List<ItemStack> items) {
        this.id = id;
        this.displayName = displayName;
        this.displayItem = displayItem;
        this.slot = slot;
        this.permission = permission;
        this.cooldownSeconds = cooldownSeconds;
        // The given list is kept as is, not copied, and getItems hands out that same list; null
        // becomes an empty list.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public void setCooldownSeconds(int cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    /**
     * Copies of the items, in order: callers may hand them out.
     */
    public List<ItemStack> getClonedItems() {
        final List<ItemStack> clones = new ArrayList<>();
        // Each element is cloned, so every entry must be non-null.
        items.forEach(item -> clones.add(item.clone()));
        return clones;
    }

    public Map<Integer, ItemStack> getLayoutItems() {
        return layoutItems;
    }

    public void setLayoutItems(Map<Integer, ItemStack> layoutItems) {
        // Copying keeps later changes to the caller's map out of the kit while keeping its slot
        // order.
        this.layoutItems = layoutItems == null ? new LinkedHashMap<>() : new LinkedHashMap<>(layoutItems);
    }

    public boolean hasLayout() {
        return !layoutItems.isEmpty();
    }

    public boolean isEmpty() {
        return items.isEmpty() && layoutItems.isEmpty();
    }

    /**
     * Starts the cooldown for the player; a cooldown of 0 starts none.
     */
    public void applyCooldown(Player player) {
        // A negative value also starts no cooldown.
        if (cooldownSeconds > 0) {
            CooldownBuilder.addCooldown(getCooldownKey(), player, cooldownSeconds);
        }
    }

    public boolean isOnCooldown(Player player) {
        // True while even 1 millisecond remains, because getRemainingSeconds rounds up.
        return getRemainingSeconds(player) > 0;
    }

    /**
     * Whole seconds left, rounded up, or 0 when none runs.
     */
    public long getRemainingSeconds(Player player) {
        final long millis = CooldownBuilder.getCooldownPlayer(getCooldownKey(), player);
        // Treated as milliseconds: 1500 gives (1500 + 999) / 1000 = 2, 1000 gives 1, and 0 or less
        // gives 0.
        return millis <= 0 ? 0 : (millis + 999) / 1000;
    }

    private String getCooldownKey() {
        return "kit:" + id;
    }
}
