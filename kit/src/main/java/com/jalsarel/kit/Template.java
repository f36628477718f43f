/*
 * Starts and stops the kits plugin. On enable it sets the placeholder prefix and starts metrics
 * and an update check. It then builds one PlayerKitLayouts and one KitTelemetry, and hands the
 * same two objects both to the KitManager and to the save list, so the manager and the saved files
 * share them. Next it registers the kits command, four menus, the save handlers and a listener,
 * and loads files last. On disable it saves files between the pre and post hooks, and the getters
 * give commands the shared manager, kit config and telemetry.
 */
package com.jalsarel.kit;

import org.bstats.bukkit.Metrics;
import com.jalsarel.kit.command.commands.CommandKits;
import com.jalsarel.kit.kits.KitListener;
import com.jalsarel.kit.kits.KitManager;
import com.jalsarel.kit.kits.inventory.KitEditorInventory;
import com.jalsarel.kit.kits.inventory.KitPreviewInventory;
import com.jalsarel.kit.kits.inventory.KitsAdminInventory;
import com.jalsarel.kit.kits.inventory.KitsInventory;
import com.jalsarel.kit.placeholder.LocalPlaceholder;
import com.jalsarel.kit.save.Config;
import com.jalsarel.kit.save.KitTelemetry;
import com.jalsarel.kit.save.KitsConfig;
import com.jalsarel.kit.save.MessageLoader;
import com.jalsarel.kit.save.PlayerKitLayouts;
import com.jalsarel.kit.zcore.ZPlugin;
import com.jalsarel.kit.zcore.enums.EnumInventory;
import com.jalsarel.kit.zcore.utils.builder.CooldownBuilder;

public class Template extends ZPlugin {
    /**
     * Assigned only in onEnable, so these fields and their getters are null before the plugin is
     * enabled.
     */
    private KitManager kitManager;
    private KitsConfig kitsConfig;
    private PlayerKitLayouts playerKitLayouts;
    private KitTelemetry kitTelemetry;

    @Override
    public void onEnable() {
        LocalPlaceholder placeholder = LocalPlaceholder.getInstance();
        placeholder.setPrefix("kits");
        this.preEnable();
        int pluginId = 20000;
        Metrics metrics = new Metrics(this, pluginId);


        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkForUpdates();
        playerKitLayouts = new PlayerKitLayouts();
        kitTelemetry = new KitTelemetry();
        // The manager is built before KitsConfig and KitListener because both take it in their
        // constructors.
        kitManager = new KitManager(this, playerKitLayouts, kitTelemetry);

        this.registerCommand("kits", new CommandKits(this), "kit");
        this.registerInventory(EnumInventory.KITS, new KitsInventory());
        this.registerInventory(EnumInventory.KITS_ADMIN, new KitsAdminInventory());
        this.registerInventory(EnumInventory.KIT_EDITOR, new KitEditorInventory());
        this.registerInventory(EnumInventory.KIT_PREVIEW, new KitPreviewInventory());

        this.addSave(Config.getInstance());
        this.addSave(new CooldownBuilder());
        this.addSave(playerKitLayouts);
        this.addSave(kitTelemetry);
        // KitsConfig needs the manager created above and is added to the saves before loadFiles
        // runs.
        kitsConfig = new KitsConfig(this, kitManager);
        this.addSave(kitsConfig);
        this.addSave(new MessageLoader(this));
        this.addListener(new KitListener(this, kitManager));
        // Called only after all save handlers and the listener have been registered, just before
        // postEnable.
        this.loadFiles();
        this.postEnable();
    }

    @Override
    public void onDisable() {
        this.preDisable();
        this.saveFiles();
        this.postDisable();
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public KitsConfig getKitsConfig() {
        return kitsConfig;
    }

    public KitTelemetry getKitTelemetry() {
        return kitTelemetry;
    }


}
