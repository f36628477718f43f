package com.jalsarel.kit.zcore.utils.builder;

import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Per-player cooldowns, kept in cooldowns.json so a running one survives a restart. The store is
 * static because callers reach it without an instance; Gson writes the entries field instead.
 */
public class CooldownBuilder implements Savable {
    /**
     * "key:uuid" to the time, in milliseconds, at which the cooldown ends.
     */
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();

    private Map<String, Long> entries = new HashMap<>();

    public static void addCooldown(String key, Player player, int seconds) {
        COOLDOWNS.put(key + ":" + player.getUniqueId(), System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Milliseconds left, or 0 when no cooldown runs.
     */
    public static long getCooldownPlayer(String key, Player player) {
        final Long end = COOLDOWNS.get(key + ":" + player.getUniqueId());
        return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
    }

    @Override
    public void save(Persist persist) {
        dropExpired();
        entries = new HashMap<>(COOLDOWNS);
        persist.save(this, "cooldowns");
    }

    @Override
    public void load(Persist persist) {
        final CooldownBuilder value = persist.loadOrSaveDefault(new CooldownBuilder(), CooldownBuilder.class, "cooldowns");
        if (value == null || value.entries == null) {
            return;
        }
        COOLDOWNS.clear();
        COOLDOWNS.putAll(value.entries);
        dropExpired();
    }

    private static void dropExpired() {
        final long now = System.currentTimeMillis();
        COOLDOWNS.values().removeIf(end -> end <= now);
    }
}
