package me.mironex.ConstantTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {
	
	public final Logger logger = Logger.getLogger("Minecraft");
	
	public HashMap<String, Boolean> constWorlds = new HashMap<String, Boolean>();
	public ArrayList<String> constWorldsList = new ArrayList<String>();
	private Permission toggle = new Permission("constanttime.toggle"),
			   reload = new Permission("constanttime.reload"),
			   mainPerm = new Permission("constanttime.use");
		
	@Override
	public void onDisable() {
		PluginDescriptionFile pdf = this.getDescription();
		logger.info("[" + pdf.getName() + "] " + pdf.getName() + " is now disabled.");
		// Removing the perms lets the next onEnable add them again, since the plugin manager
		// refuses a permission that is already registered.
		PluginManager pm = getServer().getPluginManager();
		// Removing the perms on disable
		pm.removePermission(toggle);
		pm.removePermission(reload);
		pm.removePermission(mainPerm);
	}
	
	public void onEnable() {
		final PluginDescriptionFile pdf = this.getDescription();
		logger.info("[" + pdf.getName() + "] " + pdf.getName() + " v" + pdf.getVersion() + " is now enabled.");
		PluginManager pm = this.getServer().getPluginManager();
		// Adding the perms
		pm.addPermission(mainPerm);
		// Adds constanttime.use as a true child of toggle and of reload, so holding either one
		// also grants use.
		pm.getPermission("constanttime.use").addParent(toggle, true);
		pm.getPermission("constanttime.use").addParent(reload, true);
		pm.addPermission(toggle);
		pm.addPermission(reload);
		
		// if the config is not there, creates a default one
		try {
			// Writes the bundled config only when no file exists, and never overwrites one.
			saveDefaultConfig();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// clears the HashMap and list so they don't get too big/wrong on reload
		constWorlds.clear();
		constWorldsList.clear();
		int i = 1;
		// Stops at the first missing worldN.Name, so entries must be numbered from 1 with no gaps.
		// With world1, world2 and world4, world4 is never read.
		while (getConfig().getString("world" + String.valueOf(i) + ".Name") != null) {
			// if the world isn't loaded it won't be added to the map and list
			if (getServer().getWorld(getConfig().getString("world" + String.valueOf(i) + ".Name")) != null) {
				// if the config has true, then it puts the world configed for it as true
				if (getConfig().getBoolean("world" + String.valueOf(i) + ".timingByDefault") == true) {
					// getBoolean gives false when the key is missing, so such a world starts with
					// its timer stopped.
					constWorlds.put(getConfig().getString("world" + String.valueOf(i) + ".Name"), true);
				}
				// if the config has false, then it puts the world configed for it as false
				else if (getConfig().getBoolean("world" + String.valueOf(i) + ".timingByDefault") == false) {
					constWorlds.put(getConfig().getString("world" + String.valueOf(i) + ".Name"), false);					
				}
				// puts the world name into a list, so the timables worlds can be maintained
				constWorldsList.add(getConfig().getString("world" + String.valueOf(i) + ".Name"));
			}
			i++;
		}
		// Task used to change the world's time every x seconds
		new BukkitRunnable() {
			// Runs first 100 ticks after enable, then every "seconds" times 20 ticks (30 seconds
			// gives 600 ticks). The period is read only here, so ctreload does not change it.
			public void run() {
				// Each run rereads constWorlds, so a toggle or reload shows up on the next run
				// with no rescheduling.
				int wrldNum = 1;
				// goes through every config entry; a world that isn't loaded has no value in the map
				while (getConfig().getString("world" + String.valueOf(wrldNum) + ".Name") != null) {
					// if the world is still loaded and true for being enabled, then sets/changes the time of the world
					if (getServer().getWorld(getConfig().getString("world" + String.valueOf(wrldNum) + ".Name")) != null
							&& Boolean.TRUE.equals(constWorlds.get(getConfig().getString("world" + String.valueOf(wrldNum) + ".Name")))) {
						World world = getServer().getWorld(getConfig().getString("world" + String.valueOf(wrldNum) + ".Name"));
						// The ticks value is the absolute world time to set each run, so a world
						// with ticks 6000 is put back to 6000 every period.
						world.setTime(getConfig().getLong("world" + String.valueOf(wrldNum) + ".ticks"));
					}					
					wrldNum++;
				}	
			}
		}.runTaskTimer(this, 100, (getConfig().getLong("seconds")*20));	
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// the main command
		if (commandLabel.equalsIgnoreCase("constanttime") || commandLabel.equalsIgnoreCase("ct")) {
			// Checks if the sender has the main perm and one of the other perms
			if (sender.hasPermission(mainPerm) && (sender.hasPermission(toggle) || sender.hasPermission(reload))) {
				// Usage lines are shown only for the perms the sender holds.
				if (args.length < 2) {
					if (sender.hasPermission(toggle)) {
						sender.sendMessage(ChatColor.YELLOW + "/ConstantTime toggle <world>");
					}					
					if (sender.hasPermission(reload)) {
						sender.sendMessage(ChatColor.YELLOW + "/CtReload");
					}
				}
				// checks if they have 2 arguments, and if the first is toggle and if the world exists and is in the config
				else if (args.length >= 2 && args[0].equalsIgnoreCase("toggle") && getServer().getWorld(args[1]) != null
						&& constWorlds.get(args[1]) != null) {
					// Map keys are the exact Name strings from the config, so args[1] must match
					// their case.
					if (sender.hasPermission(toggle)) {
						// if the world is true, then it stops the timer
						if (constWorlds.get(args[1]) == true) {
							constWorlds.put(args[1], false);
							sender.sendMessage(ChatColor.AQUA + "World " + args[1] + "'s timer has been " + ChatColor.RED + "stopped" + ".");
						}
						// if the world is false, then it starts the timer
						else if (constWorlds.get(args[1]) == false && constWorlds.get(args[1]) != null) {
							constWorlds.put(args[1], true);
							sender.sendMessage(ChatColor.AQUA + "World " + args[1] + "'s timer has been " + ChatColor.GREEN + "started" + ".");
						}
					}
					// no permission
					else {
						sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
					}
				}
				// no permission
				else if (!sender.hasPermission(toggle)) {
					sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
				}
				else {
					// Reached with two or more args and the toggle perm, when the world check or
					// the toggle keyword failed.
					if (getServer().getWorld(args[1]) == null || constWorlds.get(args[1]) == null) {
						sender.sendMessage(ChatColor.RED + "World " + args[1] + " either doesn't exist " + 
								"or you don't have it in your ConstantTime config file.");
					}
					else if (!args[0].equalsIgnoreCase("toggle")) {
						sender.sendMessage(ChatColor.YELLOW + "/ConstantTime toggle <world>");
					}
				}
			}
			// if they dont have the main perm, they can't do anything and will be sent a message saying so
			else if (!sender.hasPermission(mainPerm)) {
				sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
			}		
		}
		// reloads the config
		else if (commandLabel.equalsIgnoreCase("ctreload")) {
			if (sender.hasPermission(reload)) {
				// pretty much the same as the onEnable method
				reloadConfig();	
				// Clearing resets any toggled world back to its timingByDefault value.
				constWorlds.clear();
				constWorldsList.clear();
				int i = 1;
				while (getConfig().getString("world" + String.valueOf(i) + ".Name") != null) {
					// if the world isn't loaded it won't be added to the map and list
					if (getServer().getWorld(getConfig().getString("world" + String.valueOf(i) + ".Name")) != null) {
						// if the config has true, then it puts the world configed for it as true
						if (getConfig().getBoolean("world" + String.valueOf(i) + ".timingByDefault") == true) {
							constWorlds.put(getConfig().getString("world" + String.valueOf(i) + ".Name"), true);
						}
						// if the config has false, then it puts the world configed for it as false
						else if (getConfig().getBoolean("world" + String.valueOf(i) + ".timingByDefault") == false) {
							constWorlds.put(getConfig().getString("world" + String.valueOf(i) + ".Name"), false);					
						}
						// puts the world name into a list, so the timable worlds can be maintained
						constWorldsList.add(getConfig().getString("world" + String.valueOf(i) + ".Name"));
					}
					i++;
				}
				sender.sendMessage(ChatColor.GREEN + "All timers have been restarted, and config has been reloaded.");
				return true;
			}
			// if they don't have permission
			else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to perform this command.");
			}
		}
		// Always true, so the server never prints the plugin.yml usage text.
		return true;
		
	}
	
}
