// Stand-in for the Bukkit API: chat colours as the section-sign codes a client reads.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
