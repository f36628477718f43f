package com.jalsarel.kit.zcore.utils.loader;

import com.jalsarel.kit.zcore.utils.ZUtils;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads and writes an item as the keys "material", "name" and "lore" under a path that ends with
 * a dot, such as "gui.help-item.".
 */
public class ItemStackLoader extends ZUtils {

    /**
     * An unknown or missing material gives null.
     */
    public ItemStack load(YamlConfiguration config, String path) {
        final Material material = Material.matchMaterial(config.getString(path + "material", ""));
        if (material == null || material == Material.AIR) {
            return null;
        }
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();
        if (config.contains(path + "name")) {
            meta.setDisplayName(color(config.getString(path + "name")));
        }
        if (!config.getStringList(path + "lore").isEmpty()) {
            meta.setLore(color(config.getStringList(path + "lore")));
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A name already written under the path is kept: KitManager writes a kit's display name just
     * before its icon, whose own name may still be the default one.
     */
    public void save(ItemStack item, YamlConfiguration config, String path) {
        config.set(path + "material", item.getType().name());
        final ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName() && !config.contains(path + "name")) {
            config.set(path + "name", colorReverse(meta.getDisplayName()));
        }
        config.set(path + "lore", meta != null && meta.hasLore() ? colorReverse(meta.getLore()) : new ArrayList<>());
    }
}
