// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataContainer: an in-memory container.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class SimplePersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    /** Primitive values (only immutable kinds), by key in insertion order. */
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public SimplePersistentDataContainer() {
    }

    /** A copy of another container; the stored values are immutable, so copying the map is deep. */
    public SimplePersistentDataContainer(SimplePersistentDataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // A null value is stored as is, whereas Bukkit rejects a null key, type or value with
        // IllegalArgumentException.
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        final Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!has(key, type)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SimplePersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
