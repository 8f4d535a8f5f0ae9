// Stand-in for the Bukkit API: who types a command, op or not, with the nodes granted to it; it keeps
// the messages it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;

public class CommandSender {
    private final boolean op;
    private final String[] granted;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(boolean op, String... granted) {
        this.op = op;
        this.granted = granted;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    // A granted node, or one reached from it through the registered nodes' children, gives its value;
    // otherwise the permission's default decides.
    public boolean hasPermission(Permission perm) {
        PluginManager pm = Bukkit.getServer().getPluginManager();
        for (String node : granted) {
            Boolean value = node.equals(perm.getName()) ? Boolean.TRUE : reach(pm, pm.getPermission(node), perm.getName());
            if (value != null) {
                return value;
            }
        }
        return perm.getDefault().getValue(op);
    }

    // The value that a true node gives name through its children, or null when it doesn't reach it;
    // a false child turns the value below it round.
    private static Boolean reach(PluginManager pm, Permission node, String name) {
        if (node == null) {
            return null;
        }
        for (Map.Entry<String, Boolean> child : node.getChildren().entrySet()) {
            Boolean value = child.getKey().equals(name) ? Boolean.TRUE : reach(pm, pm.getPermission(child.getKey()), name);
            if (value != null) {
                return value == child.getValue();
            }
        }
        return null;
    }
}
