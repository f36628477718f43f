// Stand-in Minecraft server: the scheduler, a main-thread queue plus a pool for asynchronous tasks.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * There is no tick loop: the main-thread queue runs, in the order queued, when the server drains
 * it (between console actions).
 */
public final class StandInScheduler implements BukkitScheduler {

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    /** Main-thread tasks; guarded by this. */
    private final Queue<Task> mainQueue = new ArrayDeque<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    /** Asynchronous tasks queued or running; guarded by this. */
    private int asyncTasks;

    /** Task errors are logged there. */
    public StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        final Task queued = new Task(plugin, task);
        synchronized (this) {
            mainQueue.add(queued);
            notifyAll();
        }
        return queued;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        final Task queued = new Task(plugin, task);
        synchronized (this) {
            asyncTasks++;
        }
        pool.execute(() -> {
            try {
                queued.run();
            } finally {
                synchronized (this) {
                    asyncTasks--;
                    notifyAll();
                }
            }
        });
        return queued;
    }

    /**
     * Runs queued main-thread tasks on the calling thread and waits for asynchronous ones, until
     * neither is left.
     */
    public void runUntilIdle() {
        while (true) {
            final Task next;
            synchronized (this) {
                while (mainQueue.isEmpty()) {
                    if (asyncTasks == 0) {
                        return;
                    }
                    try {
                        wait(50);
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException("Interrupted while waiting for tasks", exception);
                    }
                }
                next = mainQueue.poll();
            }
            next.run();
        }
    }

    /** Stops the pool once its tasks end; no thread is left after this. */
    public void shutdown() {
        pool.shutdown();
        try {
            pool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    private final class Task implements BukkitTask, Runnable {

        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable body;

        private Task(Plugin plugin, Runnable body) {
            this.plugin = plugin;
            this.body = body;
        }

        @Override
        public void run() {
            try {
                body.run();
            } catch (Throwable throwable) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", throwable);
            }
        }
    }
}
