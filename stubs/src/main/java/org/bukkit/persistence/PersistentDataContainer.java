// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataContainer.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    /** Stores a value under the key, replacing any value there. */
    <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);

    /** True when a value of the type's primitive kind is stored under the key. */
    <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);

    /**
     * The value under the key, or null when none.
     *
     * @throws IllegalArgumentException when the stored value is of another kind
     */
    <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);

    void remove(NamespacedKey key);
}
