// Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectInputStream.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.bukkit.configuration.serialization.ConfigurationSerialization;

/** Reads what BukkitObjectOutputStream wrote, rebuilding each serialized object. */
public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        enableResolveObject(true);
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof Wrapper wrapper) {
            try {
                return ConfigurationSerialization.deserializeObject(wrapper.map);
            } catch (IllegalArgumentException exception) {
                throw new IOException("Failed to deserialize object", exception);
            }
        }
        return super.resolveObject(obj);
    }
}
