// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataAdapterContext.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
