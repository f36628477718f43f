// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory: a plain slot array.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class SimpleInventory implements Inventory {

    /** The largest stack any slot holds, as in Bukkit. */
    private static final int MAX_STACK = 64;

    private final InventoryType type;
    private final String title;
    private final ItemStack[] slots;

    public SimpleInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    /** True for null, air or an amount below 1: what an empty slot holds. */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = isEmpty(item) ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        final HashMap<Integer, ItemStack> leftover = new HashMap<>();
        final int storage = getStorageContents().length;
        for (int i = 0; i < items.length; i++) {
            // Null elements are skipped here, whereas Bukkit's addItem throws
            // IllegalArgumentException for them.
            if (isEmpty(items[i])) {
                continue;
            }
            // A copy is spent, so the caller's stack keeps its amount.
            final ItemStack item = items[i].clone();
            final int max = Math.min(item.getMaxStackSize(), MAX_STACK);
            for (int slot = 0; slot < storage && item.getAmount() > 0; slot++) {
                final ItemStack current = slots[slot];
                if (current != null && current.getAmount() < max && current.isSimilar(item)) {
                    final int moved = Math.min(item.getAmount(), max - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < storage && item.getAmount() > 0; slot++) {
                if (slots[slot] == null) {
                    final ItemStack part = item.clone();
                    part.setAmount(Math.min(item.getAmount(), max));
                    setItem(slot, part);
                    item.setAmount(item.getAmount() - part.getAmount());
                }
            }
            if (item.getAmount() > 0) {
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Too many items: " + items.length + " > " + slots.length);
        }
        for (int i = 0; i < slots.length; i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }
}
