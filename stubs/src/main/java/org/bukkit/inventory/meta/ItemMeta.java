// Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder, ConfigurationSerializable {

    boolean hasDisplayName();

    /** The display name, or "" when none is set. */
    String getDisplayName();

    /** Sets the display name; null or "" removes it. */
    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, or null when none is set. */
    List<String> getLore();

    /** Sets the lore; null or an empty list removes it. */
    void setLore(List<String> lore);

    ItemMeta clone();
}
