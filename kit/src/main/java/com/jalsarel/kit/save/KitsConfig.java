/*
 * Loads and saves kits.yml in the plugin data folder on behalf of the KitManager. load creates the
 * file when it is absent and adds every missing GUI, admin GUI, editor, preview, notification,
 * default and text setting. When no kit is configured it also seeds five sample kits, then hands
 * the configuration to the KitManager. The file is written back only if a default was added. save
 * builds a fresh configuration from KitManager state and writes it over the file.
 */
package com.jalsarel.kit.save;

import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;
import com.jalsarel.kit.zcore.utils.yaml.YamlUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class KitsConfig extends YamlUtils implements Savable {
    /**
     * Fills the configuration on save and reads it on load.
     */
    private final KitManager kitManager;

    public KitsConfig(JavaPlugin plugin, final KitManager kitManager) {
        super(plugin);
        this.kitManager = kitManager;
    }

    @Override
    public void save(Persist persist) {
        // The path is fixed and Persist isn't used, and an IOException is printed but not
        // rethrown, so save returns normally either way.
        final File file = new File(plugin.getDataFolder(), "kits.yml");
        final YamlConfiguration configuration = new YamlConfiguration();
        // The configuration starts empty, so the file ends up holding only what saveToConfig
        // writes, and keys from the old file aren't kept unless it writes them.
        kitManager.saveToConfig(configuration);

        try {
            configuration.save(file);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void load(Persist persist) {
        final File file = new File(plugin.getDataFolder(), "kits.yml");
        // A missing file is created empty first, and if creation fails the error is printed and
        // loading goes on.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final YamlConfiguration configuration = getConfig(file);
        // Defaults go in before the KitManager reads the configuration, so it sees every setting,
        // whether it came from the file or from these defaults.
        final boolean modified = applyDefaults(configuration);
        kitManager.loadFromConfig(configuration);

        // The file is rewritten only when at least one key was added, so a file that already has
        // every key isn't touched on load.
        if (modified) {
            try {
                configuration.save(file);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Each setIfMissing result is ORed in, so a single added key marks the whole configuration
     * changed, and a key already present is left as it is, whatever its value.
     */
    private boolean applyDefaults(final YamlConfiguration configuration) {
        boolean changed = false;

        changed |= setIfMissing(configuration, "gui.title", "&8Kits");
        changed |= setIfMissing(configuration, "gui.size", 27);
        changed |= setIfMissing(configuration, "gui.fill-empty", true);
        changed |= setIfMissing(configuration, "gui.filler-item.material", "BLACK_STAINED_GLASS_PANE");
        changed |= setIfMissing(configuration, "gui.filler-item.name", " ");

        // The help item defaults to slot 26, the last slot of the default 27-slot menu.
        changed |= setIfMissing(configuration, "gui.help-item.slot", 26);
        changed |= setIfMissing(configuration, "gui.help-item.material", "BOOK");
        changed |= setIfMissing(configuration, "gui.help-item.name", "&eHow to use");
        changed |= setIfMissing(configuration, "gui.help-item.lore", Arrays.asList(
                "&7Left-click: claim kit",
                "&7Middle-click: preview kit",
                "&7Right-click: edit your personal layout",
                "&7Kits can have cooldowns.",
                "&7Some kits require a permission."
        ));

        changed |= setIfMissing(configuration, "gui.kit-extra-lore", Arrays.asList(
                "&7Status: %status%",
                "&7Cooldown: &f%cooldown%",
                "&7Remaining: &f%remaining%"
        ));

        changed |= setIfMissing(configuration, "gui.click-lore", Arrays.asList(
                "&7Left-click: claim kit",
                "&7Middle-click: preview",
                "&7Right-click: edit layout"
        ));

        changed |= setIfMissing(configuration, "gui.status.available", "&aAvailable");
        changed |= setIfMissing(configuration, "gui.status.locked", "&cLocked");
        changed |= setIfMissing(configuration, "gui.status.cooldown", "&eCooldown");

        changed |= setIfMissing(configuration, "admin-gui.title", "&8Kits &7(Admin)");
        changed |= setIfMissing(configuration, "admin-gui.size", 27);
        changed |= setIfMissing(configuration, "admin-gui.fill-empty", true);
        changed |= setIfMissing(configuration, "admin-gui.filler-item.material", "GRAY_STAINED_GLASS_PANE");
        changed |= setIfMissing(configuration, "admin-gui.filler-item.name", " ");
        changed |= setIfMissing(configuration, "admin-gui.help-item.slot", 26);
        changed |= setIfMissing(configuration, "admin-gui.help-item.material", "BOOK");
        changed |= setIfMissing(configuration, "admin-gui.help-item.name", "&eAdmin Help");
        changed |= setIfMissing(configuration, "admin-gui.help-item.lore", Arrays.asList(
                "&7Left-click: move kit icon",
                "&7Double-click: claim kit",
                "&7Right-click: edit items",
                "&7Middle-click: import inventory",
                "&7Shift-left: set cooldown",
                "&7Shift-right: set permission"
        ));
        // The create button defaults to slot 22, in the bottom row of the default 27-slot admin
        // menu, next to the help item at 26.
        changed |= setIfMissing(configuration, "admin-gui.create-item.slot", 22);
        changed |= setIfMissing(configuration, "admin-gui.create-item.material", "ANVIL");
        changed |= setIfMissing(configuration, "admin-gui.create-item.name", "&aCreate Kit");
        changed |= setIfMissing(configuration, "admin-gui.create-item.lore", Arrays.asList(
                "&7Click and type a new kit id in chat."
        ));
        changed |= setIfMissing(configuration, "admin-gui.kit-extra-lore", Arrays.asList(
                "&7Cooldown: &f%cooldown%",
                "&7Permission: &f%permission%"
        ));

        // Editor and preview titles carry a %kit% token, and both default to 54 slots, which is
        // six chest rows.
        changed |= setIfMissing(configuration, "editor.title", "&8Edit Kit: %kit%");
        changed |= setIfMissing(configuration, "editor.size", 54);
        changed |= setIfMissing(configuration, "preview.title", "&8Preview: %kit%");
        changed |= setIfMissing(configuration, "preview.size", 54);

        changed |= setIfMissing(configuration, "notifications.cooldown-actionbar.enabled", true);
        changed |= setIfMissing(
                configuration,
                "notifications.cooldown-actionbar.message",
                "&eKit on cooldown: &6%time%"
        );

        changed |= setIfMissing(configuration, "defaults.cooldown", 3600);
        // The format kits.%kit% matches the permissions the sample kits get, for example kits.vip
        // for the id vip.
        changed |= setIfMissing(configuration, "defaults.permission-format", "kits.%kit%");
        changed |= setIfMissing(configuration, "defaults.display-item.material", "WHITE_CANDLE");
        changed |= setIfMissing(configuration, "defaults.display-item.name", "&f%kit% Kit");
        changed |= setIfMissing(configuration, "defaults.display-item.lore", Collections.emptyList());
        changed |= setIfMissing(configuration, "text.none", "&7None");
        // The samples are seeded only when the kits section is absent or has no keys, so one
        // configured kit stops all five. changed is forced true because setKitDefaults reports
        // nothing back.
        if (configuration.getConfigurationSection("kits") == null
                || configuration.getConfigurationSection("kits").getKeys(false).isEmpty()) {
            changed = true;
            setKitDefaults(configuration);
        }

        return changed;
    }

    /**
     * The sample kits use slots 10 to 14 of the default menu, with cooldowns rising from 3600 to
     * 21600.
     */
    private void setKitDefaults(final YamlConfiguration configuration) {
        addKit(configuration, "member", "WHITE_CANDLE", "&fMember Kit", 10, "kits.member", 3600);
        addKit(configuration, "vip", "PINK_CANDLE", "&dVIP Kit", 11, "kits.vip", 7200);
        addKit(configuration, "mvp", "PURPLE_CANDLE", "&5MVP Kit", 12, "kits.mvp", 10800);
        addKit(configuration, "elite", "GREEN_CANDLE", "&aElite Kit", 13, "kits.elite", 14400);
        addKit(configuration, "legend", "LIME_CANDLE", "&eLegend Kit", 14, "kits.legend", 21600);
    }

    private void addKit(
            final YamlConfiguration configuration,
            final String id,
            final String material,
            final String name,
            final int slot,
            final String permission,
            final int cooldown
    ) {
        // Builds dotted paths; for example, the id vip gives keys such as
        // kits.vip.display.material and kits.vip.cooldown.
        final String path = "kits." + id + ".";
        setIfMissing(configuration, path + "display.material", material);
        setIfMissing(configuration, path + "display.name", name);
        setIfMissing(configuration, path + "display.slot", slot);
        setIfMissing(configuration, path + "display.lore", Collections.emptyList());
        setIfMissing(configuration, path + "permission", permission);
        setIfMissing(configuration, path + "cooldown", cooldown);
        setIfMissing(configuration, path + "items", Collections.emptyList());
    }

    private boolean setIfMissing(
            final YamlConfiguration configuration,
            final String path,
            final Object value
    ) {
        // Returns true only when it actually wrote the value, which is how applyDefaults knows the
        // file needs saving.
        if (!configuration.contains(path)) {
            configuration.set(path, value);
            return true;
        }

        return false;
    }
}
