// Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectOutputStream.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** Writes ConfigurationSerializable objects (at any depth) as their serialized maps. */
public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        enableReplaceObject(true);
    }

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (!(obj instanceof Serializable) && obj instanceof ConfigurationSerializable serializable) {
            return new Wrapper(serializable);
        }
        return super.replaceObject(obj);
    }
}
