/*
 * Keeps chosen worlds at a fixed time of day by repeatedly resetting each world's clock to a tick
 * value read from the config. On enable it registers permission nodes, copies the config's world
 * entries into three shared collections through loadWorlds, and starts a repeating task that reads
 * those collections on every run. The constanttime command flips a world's flag in constWorlds,
 * and the running task sees the change on its next pass. The ctreload command reloads the config,
 * rebuilds the collections and replaces the task.
 */
package me.mironex.ConstantTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin {
	// Worlds loaded from the config file (timer state and config key per world name)
    public Map<String, Boolean> constWorlds = new HashMap<>();
    /**
     * Maps a world name to its config section key, such as world2, so the timer can find that
     * section's ticks value.
     */
    public Map<String, String> worldKeys = new HashMap<>();
    /**
     * Holds world names in config order so the timer loop can walk them by index.
     */
    public List<String> constWorldsList = new ArrayList<>();
    
    // Task running the timer
    public BukkitTask bukkittask;
    
    // Permissions
    private Permission allPerms = new Permission("constanttime.*");
    private Permission toggle = new Permission("constanttime.toggle");
    private Permission reload = new Permission("constanttime.reload");
    private Permission mainPerm = new Permission("constanttime.use");

    public void onDisable() {
    	// Unregisters all the custom permission nodes
        PluginManager pm = getServer().getPluginManager();
        pm.removePermission(toggle);
        pm.removePermission(reload);
        pm.removePermission(mainPerm);
        pm.removePermission(allPerms);
    }

    public void onEnable() {
    	// Registers custom permission nodes
        PluginManager pm = getServer().getPluginManager();
        pm.addPermission(allPerms);
        pm.getPermission("constanttime.*").setDefault(PermissionDefault.OP);
        
        pm.addPermission(mainPerm);
        pm.getPermission("constanttime.use").setDefault(PermissionDefault.OP);
        // addParent makes constanttime.use a child of the wildcard, toggle and reload nodes, so a
        // sender granted any one of them also holds use, which the command check requires.
        pm.getPermission("constanttime.use").addParent(allPerms, true);
        pm.getPermission("constanttime.use").addParent(toggle, true);
        pm.getPermission("constanttime.use").addParent(reload, true);
        
        pm.addPermission(toggle);
        pm.getPermission("constanttime.toggle").setDefault(PermissionDefault.OP);
        pm.getPermission("constanttime.toggle").addParent(allPerms, true);
        
        pm.addPermission(reload);
        pm.getPermission("constanttime.reload").setDefault(PermissionDefault.OP);
        pm.getPermission("constanttime.reload").addParent(allPerms, true);

        // Saves default config if one isn't present
        try {
            // A failure here is only printed; enabling continues and loadWorlds reads whatever
            // config is loaded.
            saveDefaultConfig();
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // Loads worlds from config, as well as starting a timer
        loadWorlds();
        // The handle is kept so ctreload can cancel this task before starting a new one.
        bukkittask = startTimer();
    }

    // Commands
    
    public boolean onCommand(CommandSender sender, Command cmd,
                             String label, String[] args) {

        if (cmd.getName().equalsIgnoreCase("constanttime")) {
            // A sender who holds use but neither toggle nor reload fails this check and also skips
            // the else branch below, so they get no reply.
            if (sender.hasPermission(mainPerm) && (sender.hasPermission(toggle) || sender.hasPermission(reload))) {
                if (args.length < 2) {
                    if(sender.hasPermission(toggle)) {
                        sender.sendMessage(ChatColor.YELLOW + "/ConstantTime toggle <world>");
                    }
                    if(sender.hasPermission(reload)) {
                        sender.sendMessage(ChatColor.YELLOW + "/CtReload");
                    }
                } else if (args.length >= 2 && args[0].equalsIgnoreCase("toggle") && Bukkit.getServer().getWorld(args[1]) != null && constWorlds.get(args[1]) != null && sender.hasPermission(toggle))   {
                    if (constWorlds.get(args[1])) {
                        constWorlds.put(args[1], false);
                        sender.sendMessage(ChatColor.AQUA + "World " + args[1] + "'s timer has been " + ChatColor.RED + "stopped.");
                        return true;
                    } else if (constWorldsList.contains(args[1])) {
                        constWorlds.put(args[1], true);
                        sender.sendMessage(ChatColor.AQUA + "World " + args[1] + "'s timer has been " + ChatColor.GREEN + "started.");
                        return true;
                    }
                } else {
                    // Reached only with at least two arguments, so args[1] is safe; checks run in
                    // the order permission, world, subcommand name, so an unknown subcommand with
                    // a bad world reports the world error.
                    if(!sender.hasPermission(toggle)) {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
                        return true;
                    } else if(Bukkit.getServer().getWorld(args[1]) == null || constWorlds.get(args[1]) == null) {
                        sender.sendMessage(ChatColor.RED + "World " + args[1] + " either doesn't exist " +
                                "or you don't have it in your ConstantTime config file.");
                        return true;
                    } else if (!args[0].equalsIgnoreCase("toggle")) {
                        sender.sendMessage(ChatColor.YELLOW + "/ConstantTime toggle <world>");
                    }
                }
            } else if(!sender.hasPermission(mainPerm)) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
            }
        } else if (cmd.getName().equalsIgnoreCase("ctreload")) {
            if(sender.hasPermission(reload)) {
                reloadConfig();
                loadWorlds();
                // Cancelling first stops two timers from running at once, and the new task also
                // picks up a changed seconds period.
                bukkittask.cancel();
                bukkittask = startTimer();
                sender.sendMessage(ChatColor.GREEN + "All timers have been restarted, and config has been reloaded.");
            } else {
                sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
            }
        }
        // Returning true on every path keeps Bukkit from printing the command's usage text.
        return true;
    }

    // Loads worlds found in the config, and adds them to arrays
    
    public void loadWorlds() {
        constWorlds.clear();
        constWorldsList.clear();
        int i;
        String worldName;
        // Loops to one fewer than the number of top-level keys, so exactly one key is treated as
        // not being a world and entries must be numbered from world1; with keys seconds, world1
        // and world2 the loop checks world1 and world2 only.
        for (i = 1; i <= getConfig().getConfigurationSection("").getKeys(false).size() - 1; i++) {
        	// Makes sure the world entry has a name and that the world is loaded
            if(getConfig().contains("world"+String.valueOf(i)+".Name") && Bukkit.getServer().getWorld(getConfig().getString("world"+String.valueOf(i)+".Name")) != null) {
                worldName = getConfig().getString("world"+String.valueOf(i)+".Name");
                // Records which section holds this world so the timer reads its ticks from there.
                worldKeys.put(worldName, ("world"+i));
                // getBoolean gives false when timingByDefault is absent, so such worlds start with
                // their timer stopped.
                if(getConfig().getBoolean("world"+String.valueOf(i)+".timingByDefault")) {
                    constWorlds.put(worldName, true);
                } else {
                    constWorlds.put(worldName, false);
                }
                constWorldsList.add(getConfig().getString("world"+String.valueOf(i)+".Name"));
            }
        }
    }

    // Timer
    
    public BukkitTask startTimer() {
        return new BukkitRunnable() {
			public void run() {
				// times all worlds that are in the config
                int i = 1;
                String worldName;
                if(constWorldsList.size() >= i) {
                    while(i <= constWorldsList.size()) {
                        worldName = constWorldsList.get(i-1);
                        // Re-checks that the world is loaded, since it can be unloaded after
                        // loadWorlds ran; stopped worlds are skipped but stay in the list, so
                        // toggling them back on resumes timing.
                        if(Bukkit.getServer().getWorld(worldName) != null && constWorlds.get(worldName)) {
                            World world = Bukkit.getServer().getWorld(worldName);
                            // Reads ticks from the in-memory config on every pass, so edits to the
                            // file take effect only after reloadConfig.
                            world.setTime(getConfig().getLong(worldKeys.get(worldName) + ".ticks"));
                        }
                        i++;
                    }
                }
			}
        }.runTaskTimer(this, 100, getConfig().getLong("seconds") * 20);
    }
}
