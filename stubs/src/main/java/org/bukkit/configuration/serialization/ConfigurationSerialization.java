// Stand-in for the Bukkit API's org.bukkit.configuration.serialization.ConfigurationSerialization.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SimpleItemMeta;

public class ConfigurationSerialization {

    /** The map key that names the alias of the serialized class. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new HashMap<>();

    static {
        registerClass(ItemStack.class, "ItemStack");
        registerClass(SimpleItemMeta.class, "ItemMeta");
    }

    protected ConfigurationSerialization() {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        ALIASES.put(alias, clazz);
    }

    /** The alias a class was registered under, or its name when it was not registered. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        for (final Map.Entry<String, Class<? extends ConfigurationSerializable>> entry : ALIASES.entrySet()) {
            if (entry.getValue() == clazz) {
                return entry.getKey();
            }
        }
        return clazz.getName();
    }

    /**
     * Rebuilds an object from its serialized map through the static deserialize(Map) of the class
     * named under "==".
     *
     * @throws IllegalArgumentException when the alias is unknown or deserializing fails
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        final Class<? extends ConfigurationSerializable> clazz = ALIASES.get(String.valueOf(args.get(SERIALIZED_TYPE_KEY)));
        if (clazz == null) {
            throw new IllegalArgumentException("Unknown serialized type " + args.get(SERIALIZED_TYPE_KEY));
        }
        try {
            final Method method = clazz.getMethod("deserialize", Map.class);
            return (ConfigurationSerializable) method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), exception);
        }
    }
}
