// Stand-in for the Bukkit API: a loaded world whose time moves on by one each tick.
package org.bukkit;

public class World {
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    void tick() {
        time++;
    }
}
