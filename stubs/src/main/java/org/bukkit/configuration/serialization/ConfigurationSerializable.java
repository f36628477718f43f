// Stand-in for the Bukkit API's org.bukkit.configuration.serialization.ConfigurationSerializable.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

    /** This object as a map of plain values, which the class's static deserialize(Map) turns back. */
    Map<String, Object> serialize();
}
