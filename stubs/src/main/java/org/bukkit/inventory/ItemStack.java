// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SimpleItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {

    private final Material type;
    private int amount;
    /** Null when the item has no meta. */
    private SimpleItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of this item's meta (a blank one when it has none), or null for air. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type.isAir() ? null : new SimpleItemMeta();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * Stores a copy of the meta; null or a meta with nothing set removes it.
     *
     * @return false when the meta cannot be applied (on air)
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir()) {
            return false;
        }
        final SimpleItemMeta copy = (SimpleItemMeta) itemMeta.clone();
        meta = copy.isEmpty() ? null : copy;
        return true;
    }

    /** True when the other item has the same type and meta; the amounts may differ. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && (stack == this || type == stack.type && Objects.equals(meta, stack.meta));
    }

    @Override
    public ItemStack clone() {
        try {
            final ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new AssertionError(exception);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    /** "type" (the material name), "amount" when not 1, and "meta" when the item has meta. */
    @Override
    public Map<String, Object> serialize() {
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (meta != null) {
            result.put("meta", meta);
        }
        return result;
    }

    /**
     * Rebuilds an item from what serialize() gave.
     *
     * @throws IllegalArgumentException when the type is unknown
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        final Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("Unknown material " + args.get("type"));
        }
        final Object amount = args.get("amount");
        final ItemStack item = new ItemStack(type, amount instanceof Number number ? number.intValue() : 1);
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            item.setItemMeta(itemMeta);
        }
        return item;
    }
}
