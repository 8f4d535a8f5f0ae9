// Stand-in for the Bukkit API: YAML read with SnakeYAML, looked up by dotted paths.
package org.bukkit.configuration;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
    private final Map<?, ?> values;

    private ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    public static ConfigurationSection load(InputStream in) {
        Map<?, ?> values = new Yaml().load(in);
        return new ConfigurationSection(values == null ? Map.of() : values);
    }

    // The value at a dotted path; the empty path is this section itself.
    private Object get(String path) {
        Object value = values;
        for (String key : path.isEmpty() ? new String[0] : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : null;
    }

    // Only the keys of this section itself are given.
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
}
