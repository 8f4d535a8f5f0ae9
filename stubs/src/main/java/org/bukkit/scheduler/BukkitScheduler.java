// Stand-in for the Bukkit API: the server's tick scheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    BukkitTask schedule(Object owner, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(owner, runnable, now + delay, period);
        tasks.add(task);
        return task;
    }

    // Moves on one tick and runs the tasks that are due.
    public void tick() {
        now++;
        tasks.removeIf(task -> task.cancelled);
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= now) {
                task.next = now + task.period;
                task.runnable.run();
            }
        }
    }

    public void cancelTasks(Object owner) {
        tasks.forEach(task -> {
            if (task.owner == owner) {
                task.cancel();
            }
        });
    }
}
