/*
 * Runs the ConstantTime plug-in on the stub server, with each test choosing which worlds are
 * loaded and what config is written before enabling. It checks world times, the messages each
 * sender collected, and the lines the plug-in logs. It also covers the ct alias, listed worlds
 * that are not loaded, and a reload that keeps the old timer period.
 */
package me.mironex.ConstantTime;

import static org.bukkit.ChatColor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	static final String CONFIG = "seconds: 1\nworld1: {Name: world, ticks: 6000, timingByDefault: true}\n"
			+ "world2: {Name: world_nether, ticks: 1000, timingByDefault: false}\n";
	static final String STOPPED = AQUA + "World world's timer has been " + RED + "stopped.";
	static final String NO_PERMISSION = RED + "You don't have permission to perform this command.";
	static final Logger MINECRAFT = Logger.getLogger("Minecraft");
	static final List<String> LOG = new ArrayList<>();

	static {
		// publish is overridden, so records are neither formatted nor written out; only their raw
		// messages go into LOG. LOG is static and outlives each test instance, which is why start
		// clears it.
		MINECRAFT.addHandler(new StreamHandler() {
			public void publish(LogRecord record) {
				LOG.add(record.getMessage());
			}
		});
	}

	@TempDir
	Path dir;
	Server server;
	CommandSender op = new CommandSender(true);

	// Enables this module's plug-in on a server with these worlds, on config when it is given.
	void start(String config, String... worlds) throws Exception {
		server = new Server(dir.toFile(), worlds);
		// The clear comes just before enabling, so LOG holds only what enabling and later calls
		// log, starting at index 0.
		LOG.clear();
		if (config != null) {
			write(config);
		}
		server.enable(getClass().getClassLoader());
	}

	void write(String config) throws Exception {
		Files.createDirectories(dir.resolve("plugins/ConstantTime"));
		Files.writeString(dir.resolve("plugins/ConstantTime/config.yml"), config);
	}

	long time(String world) {
		return server.getWorld(world).getTime();
	}

	@Test
	void enableLogsRegistersTheNodesAndWritesTheDefaultConfig() throws Exception {
		start(null, "world");
		// Enabling logs exactly one line.
		assertEquals(List.of("[ConstantTime] ConstantTime v2.0 is now enabled."), LOG);
		for (String node : List.of("use", "toggle", "reload")) {
			assertNotNull(server.getPluginManager().getPermission("constanttime." + node));
		}
		assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(),
				Files.readAllBytes(dir.resolve("plugins/ConstantTime/config.yml")));
	}

	@Test
	void timerHoldsSwitchedOnWorldsEachPeriod() throws Exception {
		start(CONFIG, "world", "world_nether", "world_the_end");
		server.tick(99);
		assertEquals(99, time("world"));
		server.tick(1);
		assertEquals(6000, time("world"));
		server.tick(20);
		assertEquals(List.of(6000L, 120L, 120L), List.of(time("world"), time("world_nether"), time("world_the_end")));
	}

	@Test
	void timerPassesOverListedWorldsThatAreNotLoaded() throws Exception {
		// world_the_end is listed first but not loaded, yet world still reaches 6000 at tick 100,
		// so a missing world does not stop the entries after it.
		start("seconds: 1\nworld1: {Name: world_the_end, ticks: 18000, timingByDefault: true}\n"
				+ "world2: {Name: world, ticks: 6000, timingByDefault: true}\n", "world", "world_nether");
		server.tick(100);
		assertEquals(6000, time("world"));
		start(CONFIG.replace("false", "true"), "world", "world_nether");
		// Here both listed worlds are on and world is unloaded after enabling. world_nether is
		// still held at 1000, so a world that vanishes while running is passed over.
		server.unloadWorld("world");
		server.tick(100);
		assertEquals(1000, time("world_nether"));
	}

	@Test
	void usageShowsTheLinesTheSenderHolds() throws Exception {
		start(null, "world");
		// ct works as an alias of constanttime.
		assertEquals(List.of(YELLOW + "/ConstantTime toggle <world>", YELLOW + "/CtReload"), server.dispatch(op, "ct"));
		assertEquals(List.of(YELLOW + "/CtReload"), server.dispatch(new CommandSender(false, "constanttime.reload"), "constanttime toggle"));
	}

	@Test
	void toggleStopsAndStartsTheTimer() throws Exception {
		start(CONFIG, "world");
		assertEquals(List.of(STOPPED), server.dispatch(op, "ct toggle world"));
		server.tick(100);
		assertEquals(100, time("world"));
		assertEquals(List.of(AQUA + "World world's timer has been " + GREEN + "started."), server.dispatch(op, "constanttime toggle world"));
		server.tick(20);
		assertEquals(6000, time("world"));
	}

	@Test
	void toggleRefusesWhatItCannotDo() throws Exception {
		// world_the_end is loaded here, so the refusal below comes from its absence in the config.
		start(CONFIG, "world", "world_the_end");
		String missing = RED + "World %s either doesn't exist or you don't have it in your ConstantTime config file.";
		assertEquals(List.of(missing.formatted("nowhere")), server.dispatch(op, "ct toggle nowhere"));
		assertEquals(List.of(missing.formatted("world_the_end")), server.dispatch(op, "ct toggle world_the_end"));
		assertEquals(List.of(YELLOW + "/ConstantTime toggle <world>"), server.dispatch(op, "ct flip world"));
		assertEquals(List.of(NO_PERMISSION), server.dispatch(new CommandSender(false), "ct toggle world"));
		// constanttime.toggle granted directly is enough for a non-op.
		assertEquals(List.of(STOPPED), server.dispatch(new CommandSender(false, "constanttime.toggle"), "ct toggle world"));
	}

	@Test
	void ctreloadRereadsTheWorldsAndTicksButKeepsThePeriod() throws Exception {
		start(CONFIG, "world");
		// world is toggled off, then the file changes to 7000 and seconds: 2. After the reload,
		// tick 120 reads 7000, not 7020. So the toggle is reset and the new ticks are taken, but
		// holds still come every 20 ticks.
		server.dispatch(op, "ct toggle world");
		write(CONFIG.replace("6000", "7000").replace("seconds: 1", "seconds: 2"));
		assertEquals(List.of(GREEN + "All timers have been restarted, and config has been reloaded."), server.dispatch(op, "ctreload"));
		server.tick(120);
		assertEquals(7000, time("world"));
		assertEquals(List.of(NO_PERMISSION), server.dispatch(new CommandSender(false, "constanttime.toggle"), "ctreload"));
	}

	@Test
	void disableLogsStopsTheTimerAndEnableRegistersAgain() throws Exception {
		start(CONFIG, "world");
		server.disable();
		// Index 0 is the enable line from start, so the disable line is the second record.
		assertEquals("[ConstantTime] ConstantTime is now disabled.", LOG.get(1));
		server.tick(100);
		assertEquals(100, time("world"));
		// Enabling a new plug-in instance must get past PluginManager.addPermission, which throws
		// on a node already registered.
		server.enable(getClass().getClassLoader());
		server.tick(100);
		assertEquals(6000, time("world"));
	}
}
