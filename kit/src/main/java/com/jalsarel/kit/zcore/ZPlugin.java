package com.jalsarel.kit.zcore;

import com.jalsarel.kit.Template;
import com.jalsarel.kit.command.VCommand;
import com.jalsarel.kit.exceptions.ListenerNullException;
import com.jalsarel.kit.inventory.InventoryManager;
import com.jalsarel.kit.inventory.VInventory;
import com.jalsarel.kit.listener.AdapterListener;
import com.jalsarel.kit.listener.ListenerAdapter;
import com.jalsarel.kit.zcore.enums.EnumInventory;
import com.jalsarel.kit.zcore.utils.storage.Persist;
import com.jalsarel.kit.zcore.utils.storage.Savable;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base of the plugin: keeps the saves, the menus, the commands and the listener adapters that
 * Template registers, and runs them.
 */
public abstract class ZPlugin extends JavaPlugin {
    private final List<Savable> saves = new ArrayList<>();
    private final List<ListenerAdapter> listenerAdapters = new ArrayList<>();
    private Persist persist;
    private InventoryManager inventoryManager;
    private long enableTime;

    /**
     * Makes the data folder, the Persist, the inventory manager and the one Bukkit listener.
     */
    protected void preEnable() {
        enableTime = System.currentTimeMillis();
        getDataFolder().mkdirs();
        persist = new Persist(this);
        inventoryManager = new InventoryManager((Template) this);
        getServer().getPluginManager().registerEvents(new AdapterListener(listenerAdapters, inventoryManager), this);
    }

    protected void postEnable() {
        getLogger().info("Enabled in " + (System.currentTimeMillis() - enableTime) + " ms");
    }

    protected void preDisable() {
        getLogger().info("Disabling, saving files");
    }

    protected void postDisable() {
        getLogger().info("Disabled");
    }

    /**
     * The command and its aliases must be declared in plugin.yml; their names become the root
     * labels used in usage lines.
     */
    protected void registerCommand(String command, VCommand vCommand, String... aliases) {
        vCommand.addSubCommand(command);
        vCommand.addSubCommand(aliases);
        getCommand(command).setExecutor((sender, bukkitCommand, label, args) -> {
            vCommand.execute(sender, args);
            return true;
        });
    }

    protected void registerInventory(EnumInventory type, VInventory inventory) {
        inventoryManager.registerInventory(type, inventory);
    }

    protected void addSave(Savable savable) {
        saves.add(savable);
    }

    protected void addListener(ListenerAdapter listener) {
        if (listener == null) {
            throw new ListenerNullException("Listener is null");
        }
        listenerAdapters.add(listener);
    }

    /**
     * Loads every save in the order added.
     */
    protected void loadFiles() {
        saves.forEach(save -> save.load(persist));
    }

    protected void saveFiles() {
        saves.forEach(save -> save.save(persist));
    }

    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }

    public Persist getPersist() {
        return persist;
    }
}
