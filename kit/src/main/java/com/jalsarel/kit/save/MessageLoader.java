package com.jalsarel.kit.save;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.zcore.enums.Message;
import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;
import com.jalsarel.kit.zcore.utils.yaml.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the texts of Message in messages.yml. Missing keys are written with their defaults, and
 * the file's texts replace the ones in the enum.
 */
public class MessageLoader extends YamlUtils implements Savable {

    public MessageLoader(Template plugin) {
        super(plugin);
    }

    @Override
    public void save(Persist persist) {
        // Only missing keys are written, so an edit made to the file while the server runs is kept.
        writeMissing(getConfig(getFile()));
    }

    @Override
    public void load(Persist persist) {
        final YamlConfiguration configuration = getConfig(getFile());
        writeMissing(configuration);
        for (Message message : Message.values()) {
            message.setMessage(configuration.getString(message.getKey(), message.getDefaultMessage()));
        }
    }

    private void writeMissing(final YamlConfiguration configuration) {
        boolean changed = false;
        for (Message message : Message.values()) {
            if (!configuration.contains(message.getKey())) {
                configuration.set(message.getKey(), message.getDefaultMessage());
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        try {
            configuration.save(getFile());
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save messages.yml", exception);
        }
    }

    private File getFile() {
        return new File(plugin.getDataFolder(), "messages.yml");
    }
}
