// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server's main thread, soon. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task on a background thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
