// Stand-in for the Bukkit API: a task on the server's tick scheduler.
package org.bukkit.scheduler;

public class BukkitTask {
    final Object owner;
    final Runnable runnable;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(Object owner, Runnable runnable, long next, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
