// Stand-in for the Bukkit API: a permission node with its default and its children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();
    private PermissionDefault defaultValue = PermissionDefault.OP;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    public void setDefault(PermissionDefault value) {
        defaultValue = value;
    }

    // Makes this node a child of parent, with the value that holding parent gives it.
    public Permission addParent(Permission parent, boolean value) {
        parent.children.put(name, value);
        return parent;
    }
}
