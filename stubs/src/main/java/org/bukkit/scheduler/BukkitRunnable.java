// Stand-in for the Bukkit API: work that the server's scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    // First run after delay ticks, then every period ticks, until the task is cancelled.
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        BukkitTask task = new BukkitTask(this, delay, period);
        plugin.getServer().getTasks().add(task);
        return task;
    }
}
