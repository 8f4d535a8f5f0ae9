// Stand-in for the Bukkit API: a plug-in with its plugin.yml and its config file in
// plugins/<name>/ under the server's folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader());
    private final File configFile = new File(Bukkit.getServer().getFolder(), "plugins/" + description.getName() + "/config.yml");
    private ConfigurationSection config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    // Copies the plug-in's own config.yml into its data folder, never over a file that is there.
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads only the data-folder file, and an absent file gives an empty section. Bukkit's
     * reloadConfig also sets the jar's config.yml as defaults, so missing keys fall back to it
     * there but not here.
     */
    public void reloadConfig() {
        try (InputStream in = configFile.exists() ? new FileInputStream(configFile) : InputStream.nullInputStream()) {
            config = ConfigurationSection.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
