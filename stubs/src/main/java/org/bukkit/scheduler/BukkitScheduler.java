// Stand-in for the Bukkit server API: keeps timer tasks and runs those that are due on each tick the host runs.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Timer> timers = new ArrayList<>();
    private long currentTick;

    private static final class Timer {
        final Runnable task;
        final long period;
        long nextTick;

        Timer(Runnable task, long nextTick, long period) {
            this.task = task;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    /**
     * Returns nothing, unlike Bukkit's BukkitTask, so timers cannot be cancelled.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        timers.add(new Timer(task, currentTick + delay, period));
    }

    /** Runs one server tick. */
    public void tick() {
        currentTick++;
        for (Timer timer : new ArrayList<>(timers)) {
            if (timer.nextTick <= currentTick) {
                timer.nextTick += timer.period;
                timer.task.run();
            }
        }
    }
}
