// Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration saved as block-style YAML with 2-space indents, keys in insertion order. */
public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
    }

    private static Yaml yaml() {
        final DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Fixed at 2 spaces and never taken from the options, unlike Bukkit, where
        // options().indent() sets the indent of the saved YAML.
        dumperOptions.setIndent(2);
        dumperOptions.setSplitLines(false);
        final LoaderOptions loaderOptions = new LoaderOptions();
        return new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    /** Sections as plain maps, for SnakeYAML. */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            final Map<String, Object> map = new LinkedHashMap<>();
            for (final String key : section.getKeys(false)) {
                map.put(key, plain(section.get(key, null)));
            }
            return map;
        }
        return value;
    }

    @Override
    public String saveToString() {
        final Configuration defaults = getDefaults();
        // Unlike Bukkit, which only adds missing defaults to the text it saves, here they are set
        // into this configuration itself, so they stay after saving.
        if (options().copyDefaults() && defaults != null) {
            for (final String path : defaults.getKeys(true)) {
                final Object value = defaults.get(path);
                if (!(value instanceof ConfigurationSection) && get(path, null) == null) {
                    set(path, value);
                }
            }
        }
        final StringBuilder text = new StringBuilder();
        final String header = options().header();
        if (header != null) {
            for (final String line : header.split("\n", -1)) {
                text.append("# ").append(line).append('\n');
            }
            text.append('\n');
        }
        final String dump = yaml().dump(plain(this));
        return text.append("{}\n".equals(dump) ? "" : dump).toString();
    }

    /** Replaces this configuration's values with the parsed text; number keys become their text. */
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        final Object loaded;
        try {
            // Comment lines are dropped, so unlike Bukkit a file's header is not read back into
            // options().header().
            loaded = yaml().load(contents);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (loaded != null) {
            ((Map<?, ?>) loaded).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions();
        }
        return (YamlConfigurationOptions) options;
    }

    /** Loads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        final YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file is just an empty configuration.
        } catch (IOException | InvalidConfigurationException exception) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return configuration;
    }
}
