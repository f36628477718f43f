package com.jalsarel.kit.zcore.utils.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads and writes objects as JSON files named "name.json" in the plugin data folder.
 */
public class Persist {
    private final JavaPlugin plugin;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public Persist(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the object's fields to name.json. A write failure is logged, not thrown.
     */
    public void save(Object instance, String name) {
        final File file = getFile(name);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(instance, writer);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + file.getName(), exception);
        }
    }

    /**
     * Reads name.json. Without the file, the default is written and returned; an unreadable file
     * gives null, so the caller keeps what it has.
     */
    public <T> T loadOrSaveDefault(T defaultValue, Class<T> clazz, String name) {
        final File file = getFile(name);
        if (!file.exists()) {
            save(defaultValue, name);
            return defaultValue;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, clazz);
        } catch (Exception exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not read " + file.getName(), exception);
            return null;
        }
    }

    private File getFile(String name) {
        return new File(plugin.getDataFolder(), name + ".json");
    }
}
