// Stand-in for the game server, not the real one: worlds, permissions, a tick scheduler, one plug-in
// loaded by its plugin.yml, and a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final File folder;
    private JavaPlugin plugin;

    public Server(File folder, String... worldNames) {
        this.folder = folder;
        for (String name : worldNames) {
            worlds.put(name, new World());
        }
        Bukkit.server = this;
    }

    public File getFolder() {
        return folder;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    // Another plug-in or an admin may unload a world while the plug-in runs.
    public boolean unloadWorld(String name) {
        return worlds.remove(name) != null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<BukkitTask> getTasks() {
        return tasks;
    }

    // Creates the main class that the loader's plugin.yml names, and enables it.
    public JavaPlugin enable(ClassLoader loader) throws ReflectiveOperationException {
        String main = new PluginDescriptionFile(loader).getMain();
        plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    // Disables the plug-in and cancels its tasks.
    public void disable() {
        plugin.onDisable();
        tasks.forEach(BukkitTask::cancel);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            worlds.values().forEach(World::tick);
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (!task.tick()) {
                    tasks.remove(task);
                }
            }
        }
    }

    // Passes a typed line to the plug-in when its first word is one of its commands or aliases, and gives
    // the messages that the sender got for it; null for any other word.
    public List<String> dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String name = plugin.getDescription().getCommand(words[0]);
        if (name == null) {
            return null;
        }
        sender.getMessages().clear();
        plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
        return sender.getMessages();
    }

    private void console(String line, CommandSender console, ClassLoader loader) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        String word = words[0];
        switch (word) {
            case "time" -> worlds.forEach((name, world) -> System.out.println(name + ": " + world.getTime()));
            case "unload" -> unloadWorld(words[1]);
            case "reload" -> {
                disable();
                enable(loader);
            }
            case "stop" -> {
                disable();
                System.exit(0);
            }
            default -> {
                if (!word.isEmpty() && dispatch(console, line) == null) {
                    System.out.println("Unknown command: " + word);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()});
        Server server = new Server(new File("."), Arrays.copyOfRange(args, 1, args.length));
        server.enable(loader);
        CommandSender console = new CommandSender(true) {
            @Override
            public void sendMessage(String message) {
                super.sendMessage(message);
                System.out.println(message);
            }
        };
        // 20 ticks a second; lines typed meanwhile run after the tick.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            Thread.sleep(50);
            try {
                server.tick(1);
                while (in.ready()) {
                    server.console(in.readLine(), console, loader);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
