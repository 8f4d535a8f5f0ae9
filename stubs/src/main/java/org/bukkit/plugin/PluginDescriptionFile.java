// Stand-in for the Bukkit API: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {
    private final ConfigurationSection yml;

    // Reads the plugin.yml that the loader holds.
    public PluginDescriptionFile(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = ConfigurationSection.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    public String getMain() {
        return yml.getString("main");
    }

    // The command that a typed word names, by its name or its one alias, or null.
    public String getCommand(String word) {
        for (String name : yml.getConfigurationSection("commands").getKeys(false)) {
            if (word.equalsIgnoreCase(name) || word.equalsIgnoreCase(yml.getString("commands." + name + ".aliases"))) {
                return name;
            }
        }
        return null;
    }
}
