// Stand-in Minecraft server: the scheduler, a main-thread queue plus a pool for asynchronous tasks.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * There is no tick loop: the main-thread queue runs when the server drains it (between console
 * actions). A tick is 50 ms of wall clock; a drain waits for tasks due within a second.
 */
public final class StandInScheduler implements BukkitScheduler {

    private static final long TICK_NANOS = 50_000_000L;
    private static final long WAIT_NANOS = 1_000_000_000L;

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<Task> mainQueue = new PriorityQueue<>(
            Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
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
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        final Task queued = new Task(plugin, task, System.nanoTime() + Math.max(0, delay) * TICK_NANOS);
        synchronized (this) {
            mainQueue.add(queued);
            notifyAll();
        }
        return queued;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        final Task queued = new Task(plugin, task, 0);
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
     * Runs due main-thread tasks on the calling thread and waits for asynchronous ones, until no
     * asynchronous task is left and no main-thread task is due within a second.
     */
    public void runUntilIdle() {
        while (true) {
            final Task next;
            synchronized (this) {
                final Task head = mainQueue.peek();
                final long now = System.nanoTime();
                if (head != null && head.due <= now) {
                    next = mainQueue.poll();
                } else if (asyncTasks == 0 && (head == null || head.due - now > WAIT_NANOS)) {
                    return;
                } else {
                    final long waitMillis = head == null ? 50 : Math.min(50, (head.due - now) / 1_000_000 + 1);
                    try {
                        wait(waitMillis);
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException("Interrupted while waiting for tasks", exception);
                    }
                    continue;
                }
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
        private final long due;
        private volatile boolean cancelled;

        private Task(Plugin plugin, Runnable body, long due) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                body.run();
            } catch (Throwable throwable) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", throwable);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
