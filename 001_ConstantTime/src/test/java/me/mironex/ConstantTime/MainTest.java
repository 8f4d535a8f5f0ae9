/*
 * Runs the ConstantTime plug-in on the stub server and checks world times and the messages each
 * sender collected. Each test starts from a fresh temporary folder and may write a config.yml
 * before enabling. The order matters, because the default config is only copied where no file
 * exists yet.
 */
package me.mironex.ConstantTime;

import static org.bukkit.ChatColor.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    /**
     * world is held at 6000 with its timer on. world_nether is listed but off, so it keeps
     * counting. world_the_end is left out of the config.
     */
    static final String CONFIG = "seconds: 1\nworld1: {Name: world, ticks: 6000, timingByDefault: true}\n"
            + "world2: {Name: world_nether, ticks: 1000, timingByDefault: false}\n";
    static final String STOPPED = AQUA + "World world's timer has been " + RED + "stopped.";
    static final String NO_PERMISSION = RED + "You don't have permission to perform this command.";

    @TempDir
    Path dir;
    Server server;
    /**
     * An op with no granted nodes, so it passes only nodes whose default lets ops through;
     * dispatch clears its messages on each call.
     */
    CommandSender op = new CommandSender(true);

    // Enables this module's plug-in on a server with three worlds, on config when it is given.
    void start(String config) throws Exception {
        // Building the server makes it the one Bukkit.getServer gives, which the plug-in's config
        // path is built from, so it has to come before enable.
        server = new Server(dir.toFile(), "world", "world_nether", "world_the_end");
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
    void enableRegistersTheNodesAndWritesTheDefaultConfig() throws Exception {
        // The fresh folder has no config, so enabling copies the jar's config.yml, which is
        // compared byte for byte below.
        start(null);
        for (String node : List.of("*", "use", "toggle", "reload")) {
            assertNotNull(server.getPluginManager().getPermission("constanttime." + node));
        }
        assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(),
                Files.readAllBytes(dir.resolve("plugins/ConstantTime/config.yml")));
    }

    @Test
    void timerHoldsSwitchedOnWorldsEachPeriod() throws Exception {
        start(CONFIG);
        // After 99 ticks world reads 99, so it has not been held yet. The hundredth tick brings
        // the first hold to 6000, and after 20 more it reads 6000 rather than 6020.
        server.tick(99);
        assertEquals(99, time("world"));
        server.tick(1);
        assertEquals(6000, time("world"));
        server.tick(20);
        assertEquals(List.of(6000L, 120L, 120L), List.of(time("world"), time("world_nether"), time("world_the_end")));
    }

    @Test
    void usageShowsTheLinesTheSenderHolds() throws Exception {
        start(null);
        // With no subcommand, or toggle without a world, the sender sees only the usage lines its
        // nodes allow.
        assertEquals(List.of(YELLOW + "/ConstantTime toggle <world>", YELLOW + "/CtReload"), server.dispatch(op, "constanttime"));
        assertEquals(List.of(YELLOW + "/CtReload"), server.dispatch(new CommandSender(false, "constanttime.reload"), "constanttime toggle"));
    }

    @Test
    void toggleStopsAndStartsTheTimer() throws Exception {
        start(CONFIG);
        assertEquals(List.of(STOPPED), server.dispatch(op, "constanttime toggle world"));
        // While stopped, world just counts to 100. Once started again, a hold within the next 20
        // ticks puts it at 6000 rather than 120.
        server.tick(100);
        assertEquals(100, time("world"));
        assertEquals(List.of(AQUA + "World world's timer has been " + GREEN + "started."), server.dispatch(op, "constanttime toggle world"));
        server.tick(20);
        assertEquals(6000, time("world"));
    }

    @Test
    void toggleRefusesWhatItCannotDo() throws Exception {
        start(CONFIG);
        String missing = RED + "World %s either doesn't exist or you don't have it in your ConstantTime config file.";
        // A world that does not exist and a loaded but unlisted one get the same refusal. An
        // unknown subcommand gets only the toggle line.
        assertEquals(List.of(missing.formatted("nowhere")), server.dispatch(op, "constanttime toggle nowhere"));
        assertEquals(List.of(missing.formatted("world_the_end")), server.dispatch(op, "constanttime toggle world_the_end"));
        assertEquals(List.of(YELLOW + "/ConstantTime toggle <world>"), server.dispatch(op, "constanttime flip world"));
        assertEquals(List.of(NO_PERMISSION), server.dispatch(new CommandSender(false), "constanttime toggle world"));
        // constanttime.* alone lets a non-op toggle, so that node reaches toggle through its
        // children.
        assertEquals(List.of(STOPPED), server.dispatch(new CommandSender(false, "constanttime.*"), "constanttime toggle world"));
    }

    @Test
    void ctreloadRereadsTheConfigAndRestartsTheTimer() throws Exception {
        start(CONFIG);
        // world is toggled off first, yet after the reload it is held again at the new 7000. With
        // seconds: 2, 39 ticks after the hold at tick 100 pass without another hold.
        server.dispatch(op, "constanttime toggle world");
        write(CONFIG.replace("6000", "7000").replace("seconds: 1", "seconds: 2"));
        assertEquals(List.of(GREEN + "All timers have been restarted, and config has been reloaded."), server.dispatch(op, "ctreload"));
        server.tick(100);
        assertEquals(7000, time("world"));
        server.tick(39);
        assertEquals(7039, time("world"));
        assertEquals(List.of(NO_PERMISSION), server.dispatch(new CommandSender(false, "constanttime.toggle"), "ctreload"));
    }

    @Test
    void disableStopsTheTimerAndEnableRegistersAgain() throws Exception {
        start(CONFIG);
        // After disabling, 100 ticks go unheld. The second enable must get past
        // PluginManager.addPermission, which throws on a node already registered.
        server.disable();
        server.tick(100);
        assertEquals(100, time("world"));
        server.enable(getClass().getClassLoader());
        server.tick(100);
        assertEquals(6000, time("world"));
    }
}
