// Stand-in for the Bukkit API: the registered permission nodes.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public class PluginManager {
    private final Map<String, Permission> permissions = new HashMap<>();

    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName(), perm) != null) {
            throw new IllegalArgumentException("Permission " + perm.getName() + " is already registered");
        }
    }

    /**
     * Lookup is case-sensitive in this stub, whereas Bukkit lowercases names when adding and
     * getting them.
     */
    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    public void removePermission(Permission perm) {
        permissions.remove(perm.getName());
    }
}
