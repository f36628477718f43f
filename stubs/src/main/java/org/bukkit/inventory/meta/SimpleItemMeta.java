// Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta: the meta of any item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.persistence.SimplePersistentDataContainer;

/**
 * Unlike Bukkit's meta, this holds only a display name, lore and persistent data, with no
 * enchantments, flags or attributes.
 */
public class SimpleItemMeta implements ItemMeta {

    private static final String DATA_KEY = "PublicBukkitValues";

    private String displayName;
    private List<String> lore;
    private SimplePersistentDataContainer container = new SimplePersistentDataContainer();

    public SimpleItemMeta() {
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public SimplePersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public SimpleItemMeta clone() {
        try {
            final SimpleItemMeta copy = (SimpleItemMeta) super.clone();
            copy.setLore(lore);
            copy.container = new SimplePersistentDataContainer(container);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    /** True when nothing is set, so an item carrying this meta counts as having none. */
    public boolean isEmpty() {
        return displayName == null && lore == null && container.isEmpty();
    }

    /** Name under "display-name", lore under "lore", data (byte or string values) under "PublicBukkitValues". */
    @Override
    public Map<String, Object> serialize() {
        // Bukkit's serialize also writes a "meta-type" entry, which this map leaves out.
        final Map<String, Object> result = new LinkedHashMap<>();
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (!container.isEmpty()) {
            final Map<String, Object> data = new LinkedHashMap<>();
            for (final NamespacedKey key : container.getKeys()) {
                data.put(key.toString(), container.has(key, PersistentDataType.BYTE)
                        ? container.get(key, PersistentDataType.BYTE) : container.get(key, PersistentDataType.STRING));
            }
            result.put(DATA_KEY, data);
        }
        return result;
    }

    /** Rebuilds a meta from what serialize() gave. */
    @SuppressWarnings("unchecked")
    public static SimpleItemMeta deserialize(Map<String, Object> args) {
        final SimpleItemMeta meta = new SimpleItemMeta();
        meta.setDisplayName((String) args.get("display-name"));
        meta.setLore((List<String>) args.get("lore"));
        final Map<String, Object> data = (Map<String, Object>) args.get(DATA_KEY);
        if (data != null) {
            for (final Map.Entry<String, Object> entry : data.entrySet()) {
                final NamespacedKey key = NamespacedKey.fromString(entry.getKey());
                if (entry.getValue() instanceof Byte value) {
                    meta.container.set(key, PersistentDataType.BYTE, value);
                } else {
                    meta.container.set(key, PersistentDataType.STRING, String.valueOf(entry.getValue()));
                }
            }
        }
        return meta;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SimpleItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(lore, other.lore) && container.equals(other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, container);
    }
}
