/*
 * Stores each player's personal item arrangement per kit as Base64 item strings and persists them
 * under the name player_layouts. The map nests player UUID text, then the normalized kit id, then
 * the slot number text, then the encoded item. setLayout encodes and stores, dropping null or air
 * entries, and removes the stored layout when nothing remains. getLayout decodes, skipping entries
 * with unparsable slots or items that decode to null or air.
 */
package com.jalsarel.kit.save;

import com.jalsarel.kit.zcore.utils.nms.Base64ItemStack;
import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class PlayerKitLayouts implements Savable {
    /**
     * Every key is a string: the UUID through toString and slots through String.valueOf, matching
     * how the lookups build them.
     */
    private Map<String, Map<String, Map<String, String>>> layouts = new HashMap<>();

    public Map<Integer, ItemStack> getLayout(final UUID playerId, final String kitId) {
        if (playerId == null || kitId == null || kitId.isEmpty()) {
            return Collections.emptyMap();
        }

        final Map<String, Map<String, String>> byPlayer = layouts.get(playerId.toString());
        if (byPlayer == null) {
            return Collections.emptyMap();
        }

        // Kit ids are lowercased and trimmed, so "VIP " and "vip" share one layout.
        final Map<String, String> encoded = byPlayer.get(normalizeKitId(kitId));
        if (encoded == null || encoded.isEmpty()) {
            return Collections.emptyMap();
        }

        // A TreeMap sorts by slot number, giving 2, 10, 36 rather than string order, and the
        // LinkedHashMap copy keeps that order.
        final Map<Integer, ItemStack> decoded = new TreeMap<>();
        for (Map.Entry<String, String> entry : encoded.entrySet()) {
            final String slotPart = entry.getKey();
            final String itemPart = entry.getValue();
            if (slotPart == null || itemPart == null || itemPart.isEmpty()) {
                continue;
            }

            int slot;
            try {
                slot = Integer.parseInt(slotPart);
            } catch (NumberFormatException ignored) {
                continue;
            }

            ItemStack item = Base64ItemStack.decode(itemPart);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }

            decoded.put(slot, item);
        }

        if (decoded.isEmpty()) {
            return Collections.emptyMap();
        }

        return new LinkedHashMap<>(decoded);
    }

    /**
     * Only checks that encoded entries exist without decoding them, so it can be true while
     * getLayout returns empty.
     */
    public boolean hasLayout(final UUID playerId, final String kitId) {
        if (playerId == null || kitId == null || kitId.isEmpty()) {
            return false;
        }
        final Map<String, Map<String, String>> byPlayer = layouts.get(playerId.toString());
        if (byPlayer == null) {
            return false;
        }
        final Map<String, String> byKit = byPlayer.get(normalizeKitId(kitId));
        return byKit != null && !byKit.isEmpty();
    }

    public void setLayout(final UUID playerId, final String kitId, final Map<Integer, ItemStack> layout) {
        if (playerId == null || kitId == null || kitId.isEmpty()) {
            return;
        }

        final String playerKey = playerId.toString();
        final String kitKey = normalizeKitId(kitId);
        // A null or empty layout deletes the stored layout instead of saving an empty one, so
        // hasLayout then returns false.
        if (layout == null || layout.isEmpty()) {
            removeLayout(playerKey, kitKey);
            return;
        }

        final Map<String, String> encoded = new LinkedHashMap<>();

        for (Map.Entry<Integer, ItemStack> entry : layout.entrySet()) {
            final Integer slot = entry.getKey();
            final ItemStack item = entry.getValue();
            // Null slots, null items and air are dropped here, and items that encode to null or an
            // empty string are dropped below.
            if (slot == null || item == null || item.getType() == Material.AIR) {
                continue;
            }

            final String itemData = Base64ItemStack.encode(item);
            if (itemData == null || itemData.isEmpty()) {
                continue;
            }

            encoded.put(String.valueOf(slot), itemData);
        }

        // If every entry was dropped, the earlier layout is removed, the same as for an empty
        // input.
        if (encoded.isEmpty()) {
            removeLayout(playerKey, kitKey);
            return;
        }

        // The new map replaces the kit's previous layout whole, so slots missing from the input
        // aren't kept.
        final Map<String, Map<String, String>> byPlayer = this.layouts.computeIfAbsent(playerKey, k -> new HashMap<>());
        byPlayer.put(kitKey, encoded);
    }

    private void removeLayout(final String playerKey, final String kitKey) {
        final Map<String, Map<String, String>> byPlayer = this.layouts.get(playerKey);
        if (byPlayer == null) {
            return;
        }

        byPlayer.remove(kitKey);
        if (byPlayer.isEmpty()) {
            this.layouts.remove(playerKey);
        }
    }

    /**
     * The id must not be null; each public method checks for null and empty before calling this.
     */
    private String normalizeKitId(final String kitId) {
        return kitId.toLowerCase(Locale.ROOT).trim();
    }

    @Override
    public void save(Persist persist) {
        persist.save(this, "player_layouts");
    }

    @Override
    public void load(Persist persist) {
        // A null result or null layouts keeps the current map, and otherwise the loaded map
        // replaces it without merging.
        final PlayerKitLayouts tempData = persist.loadOrSaveDefault(this, PlayerKitLayouts.class, "player_layouts");
        if (tempData == null || tempData.layouts == null) {
            return;
        }
        this.layouts = tempData.layouts;
    }
}
