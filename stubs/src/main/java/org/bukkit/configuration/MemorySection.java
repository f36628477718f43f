// Stand-in for the Bukkit API's org.bukkit.configuration.MemorySection.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in memory: its values in insertion order, nested sections as MemorySection values. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    private final Configuration root;
    /** This section's dotted path from the root ("" for the root). */
    private final String fullPath;

    /** The root section; only a Configuration may use it. */
    protected MemorySection() {
        this.root = (Configuration) this;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.fullPath = parent.absolute(key);
    }

    /** The section holding the path's last part, creating missing sections when create is set; null if absent. */
    private MemorySection holder(String path, boolean create) {
        final int dot = path.indexOf('.');
        if (dot < 0) {
            return this;
        }
        final String head = path.substring(0, dot);
        MemorySection child = map.get(head) instanceof MemorySection section ? section : null;
        if (child == null && create) {
            child = new MemorySection(this, head);
            map.put(head, child);
        }
        return child == null ? null : child.holder(path.substring(dot + 1), create);
    }

    private static String leaf(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The path from the root of a path relative to this section. */
    private String absolute(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    private Object getDefault(String path) {
        final Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(absolute(path));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        final Set<String> keys = new LinkedHashSet<>();
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) {
                for (final String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    /** True when the path has a value, counting defaults. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** True when the path has a value of its own (defaults count only when copyDefaults is on). */
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        final MemorySection section = holder(path, false);
        final Object value = section == null ? null : section.map.get(leaf(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        final MemorySection section = holder(path, value != null);
        if (section == null) {
            return;
        }
        final String key = leaf(path);
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            final ConfigurationSection created = section.createSection(key);
            values.forEach((k, v) -> created.set(String.valueOf(k), v));
        } else {
            section.map.put(key, value);
        }
    }

    /** Creates an empty section at the path, replacing what was there. */
    public ConfigurationSection createSection(String path) {
        final MemorySection section = holder(path, true);
        final MemorySection created = new MemorySection(section, leaf(path));
        section.map.put(leaf(path), created);
        return created;
    }

    public String getString(String path) {
        final Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    /** The string, number or boolean at the path as text, else def. */
    public String getString(String path, String def) {
        final Object value = get(path, def);
        return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0);
    }

    /** The number at the path as an int, else def. */
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    /** The list at the path with each element as text; an empty list when there is none. */
    public List<String> getStringList(String path) {
        final List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (final Object element : list) {
                if (element != null) {
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    /** The section at the path, or null when the value there is not a section. */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
