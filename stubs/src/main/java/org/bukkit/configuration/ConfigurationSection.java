// Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A tree of values addressed by dotted paths ("a.b.c"). */
public interface ConfigurationSection {

    /** The keys of this section in file order; with deep, also the dotted paths of all nested keys. */
    Set<String> getKeys(boolean deep);

    /** True when the path has a value, counting defaults. */
    boolean contains(String path);

    /** True when the path has a value of its own (defaults count only when copyDefaults is on). */
    boolean isSet(String path);

    /** The value at the path, else its default, else null. */
    Object get(String path);

    /** The value at the path, else def (defaults are not consulted). */
    Object get(String path, Object def);

    /** Sets the value at the path, creating sections on the way; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    /** Creates an empty section at the path, replacing what was there. */
    ConfigurationSection createSection(String path);

    String getString(String path);

    /** The string, number or boolean at the path as text, else def. */
    String getString(String path, String def);

    int getInt(String path);

    /** The number at the path as an int, else def. */
    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The number at the path as a long, else def. */
    long getLong(String path, long def);

    /** The list at the path, or null. */
    List<?> getList(String path);

    /** The list at the path with each element as text; an empty list when there is none. */
    List<String> getStringList(String path);

    /** The section at the path, or null when the value there is not a section. */
    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);

    /** Sets the default for the path (relative to this section) in the root's defaults. */
    void addDefault(String path, Object value);
}
