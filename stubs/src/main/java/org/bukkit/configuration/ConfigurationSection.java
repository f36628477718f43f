// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection.
package org.bukkit.configuration;

import java.util.Set;

/** A tree of values addressed by dotted paths ("a.b.c"). */
public interface ConfigurationSection {

    /** The keys of this section in file order; with deep, also the dotted paths of all nested keys. */
    Set<String> getKeys(boolean deep);

    /** The value at the path, else its default, else null. */
    Object get(String path);

    /** The value at the path, else def (defaults are not consulted). */
    Object get(String path, Object def);

    /** Sets the value at the path, creating sections on the way; null removes it, a Map becomes a section. */
    void set(String path, Object value);
}
