// Stand-in for the Bukkit API's org.bukkit.util.io.Wrapper: the serializable form of a ConfigurationSerializable.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

final class Wrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The object's serialize() map plus its "==" alias. */
    final LinkedHashMap<String, Object> map;

    Wrapper(ConfigurationSerializable object) {
        map = new LinkedHashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(object.getClass()));
        map.putAll(object.serialize());
    }
}
