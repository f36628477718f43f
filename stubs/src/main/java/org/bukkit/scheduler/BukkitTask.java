// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();

    /** Stops the task from running if it has not started. */
    void cancel();

    boolean isCancelled();
}
