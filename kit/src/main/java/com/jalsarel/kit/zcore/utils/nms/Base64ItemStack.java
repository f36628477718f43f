package com.jalsarel.kit.zcore.utils.nms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns an item into Base64 text and back through Bukkit's object streams, so name, lore and
 * data tags are kept.
 */
public final class Base64ItemStack {

    private Base64ItemStack() {
    }

    public static String encode(ItemStack item) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes)) {
            output.writeObject(item);
            output.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Text that does not decode to an item gives null.
     */
    public static ItemStack decode(String data) {
        if (data == null) {
            return null;
        }
        try (BukkitObjectInputStream input = new BukkitObjectInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            final Object value = input.readObject();
            return value instanceof ItemStack ? (ItemStack) value : null;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException exception) {
            return null;
        }
    }
}
