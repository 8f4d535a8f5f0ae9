// Stand-in for the Bukkit API: a task on the server's tick scheduler.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long wait;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, long delay, long period) {
        this.runnable = runnable;
        this.wait = delay;
        this.period = period;
    }

    // Counts one tick down and runs when it is due; false once cancelled.
    public boolean tick() {
        if (!cancelled && --wait == 0) {
            wait = period;
            runnable.run();
        }
        return !cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
