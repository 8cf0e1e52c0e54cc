/*
 * Runs the plug-in end to end on the stub server in a temporary folder. start writes a worlds.yml,
 * sends standard output into one buffer, enables the plug-in and has op join as an operator and
 * guest join without rights. Each test then types console lines through run, which clears the
 * buffer first, and checks the printed messages, the loaded worlds, worlds.yml on disk and the
 * world folders. All tests share one server, one set of players and one worlds.yml, so every world
 * a test creates has a name no other test uses. Tests that need op somewhere first move him there
 * with mv tp.
 */
package eu.zalvatro.multiversereloaded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through one stand-in server: MV and the listeners read getInstance once per JVM. */
class MultiverseReloadedTest {
    /**
     * Every message of the plug-in starts with this; § marks a Minecraft colour code, so §8 and §a
     * change the colour.
     */
    static final String PREFIX = "§8[§aMVR§8] ";
    /**
     * All println output of the server, the players and the plug-in lands here once start swaps
     * System.out; run empties it before each batch of lines.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Static, so JUnit makes one folder for the whole class; it is the server's world container
     * and holds plugins/MultiverseReloaded.
     */
    @TempDir
    static File dir;
    static File worldsYml;
    /**
     * Kept because the first run call empties the buffer that holds the enable messages.
     */
    static String startOutput;
    static Console console;

    @BeforeAll
    static void start() throws Exception {
        // Must exist before enable, so that the plug-in finds these worlds when it starts: old is
        // NORMAL, old_nether is written in lower case, noenv has no env, and bad names SKY, which
        // is no Environment constant.
        worldsYml = new File(dir, "plugins/MultiverseReloaded/worlds.yml");
        worldsYml.getParentFile().mkdirs();
        Files.writeString(worldsYml.toPath(), "worlds:\n  old: {load: true, env: NORMAL}\n"
            + "  old_nether: {load: true, env: nether}\n  noenv: {load: true}\n  bad: {load: true, env: SKY}\n");
        // Redirected before the server is built, so even the creation of the first world is
        // captured; autoflush makes each println visible to out.toString at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The constructor registers this server with Bukkit and creates world, which is where
        // players join and where the server's own portal travel leads.
        Server server = new Server(dir);
        // plugin.yml and the main class come from the test class path, which is the plug-in's own
        // build.
        server.enable(MultiverseReloadedTest.class.getClassLoader());
        console = new Console(server);
        startOutput = out.toString(StandardCharsets.UTF_8);
        // guest is never made an operator, and the stub Player.hasPermission returns only the op
        // flag, so guest lacks every permission.
        run("join op", "op op", "join guest");
    }

    /**
     * Returns only what these lines printed. For example, run("as op mv tp old") returns the
     * teleport line of op and the message sent to op, both prefixed with op.
     */
    static String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            console.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Checks only that each text appears somewhere, not its order or what else was printed; tests
     * that need the exact output use assertEquals instead.
     */
    static void assertOut(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), () -> "no «" + text + "» in:\n" + output);
        }
    }

    /**
     * Read from disk on each call, so the assertions see what the plug-in last saved.
     */
    static FileConfiguration worldsYml() {
        return YamlConfiguration.loadConfiguration(worldsYml);
    }

    @Test
    void startLoadsTheWorldsOfWorldsYml() {
        // The two failures differ: noenv has no env at all, while bad has an env that names no
        // environment.
        assertOut(startOutput, "[MVR] Successfully loaded world old\n", "[MVR] Successfully loaded world old_nether\n",
            "[MVR] Failed to load world noenv: Invalid Environment", "[MVR] Failed to load world bad: Invalid Environment");
        // The plug-in must hand out the very World the server loaded, not a copy.
        assertSame(Bukkit.getWorld("old"), MultiverseReloaded.getInstance().getWorld("old"));
        assertEquals(World.Environment.NETHER, Bukkit.getWorld("old_nether").getEnvironment());
        assertNull(Bukkit.getWorld("bad"));
    }

    @Test
    void helpAndUnknownCommand() throws Exception {
        assertOut(run("mv"), PREFIX + "§aMultiverseReloaded Help:", "§6/mv delete <name> §8- §cDelete world");
        // An unknown sub-command gets an error and then the same help as a bare mv.
        assertOut(run("mv foo"), PREFIX + "§cCommand §6foo §cnot found!", "§aMultiverseReloaded Help:");
    }

    @Test
    void listMarksThePluginsWorlds() throws Exception {
        // Every loaded world is listed with its environment, but only worlds of the plug-in get
        // the tag; world belongs to the server.
        assertOut(run("mv list"), PREFIX + "§aworld §8- §bNORMAL\n", "§aold §8- §bNORMAL §8[§cMVRWorld§8]\n",
            "§aold_nether §8- §bNETHER §8[§cMVRWorld§8]\n");
    }

    @Test
    void tp() throws Exception {
        assertOut(run("as op mv tp old"), "op teleported to old (", "op: " + PREFIX + "§aTeleported you to §6old§a!");
        // The console is not a Player, so the same command is refused there.
        assertOut(run("mv tp old"), PREFIX + "§cOnly players can execute this command!");
        assertOut(run("as op mv tp nowhere"), PREFIX + "§cWorld §6nowhere §cnot found!");
        assertOut(run("as op mv tp"), PREFIX + "§cUse: /mv tp <name>");
    }

    @Test
    void createRecordsTheWorldAndTeleports() throws Exception {
        // op runs the command, so op is the one moved into the new world.
        assertOut(run("as op mv create made normal"), "§aThe world has been created!", "op teleported to made (");
        // The stub server writes an empty level.dat whenever it has to make a world's folder.
        assertTrue(new File(dir, "made/level.dat").exists());
        // getString calls toString, so the check passes whether load was saved as a boolean or as
        // text.
        assertEquals("true", worldsYml().getString("worlds.made.load"));
        assertEquals("NORMAL", worldsYml().getString("worlds.made.env"));
    }

    @Test
    void createRefuses() throws Exception {
        // A plain folder that is no loaded world, so create must refuse and point to import.
        new File(dir, "folder").mkdir();
        // Names that would leave or be the world container are refused before any folder is made.
        assertOut(run("mv create ../x normal"), PREFIX + "§cInvalid world name!");
        assertOut(run("mv create . normal"), PREFIX + "§cInvalid world name!");
        assertOut(run("mv create folder normal"), "§cA folder with that name does already exist.", "/mv import <name>");
        assertOut(run("mv create world normal"), "§cA world with that name is already loaded!");
        assertOut(run("mv create sky sky"), "§cUse: /mv create <name> <environment> (Environments: normal/nether/the_end)");
        // The trailing newline proves that the environment list is left off when no environment is
        // given.
        assertOut(run("mv create sky"), "§cUse: /mv create <name> <environment>\n");
        // No refused create made a folder, not even the one with a valid name but a wrong
        // environment.
        assertFalse(new File(dir, "sky").exists());
    }

    @Test
    void importLoadsAnExistingWorldFolder() throws Exception {
        new File(dir, "imp").mkdir();
        // An empty level.dat is enough for import here; only its presence is checked.
        new File(dir, "imp/level.dat").createNewFile();
        assertOut(run("as op mv import imp the_end"), "§aThe world has been imported!", "op teleported to imp (");
        assertEquals(World.Environment.THE_END, MultiverseReloaded.getInstance().getEnv("imp"));
        assertEquals("THE_END", worldsYml().getString("worlds.imp.env"));
    }

    @Test
    void importRefuses() throws Exception {
        new File(dir, "empty").mkdir();
        new File(dir, "raw").mkdir();
        // raw has a valid level.dat, so the only refusals left for it are those caused by its
        // arguments.
        new File(dir, "raw/level.dat").createNewFile();
        assertOut(run("mv import none normal"), "§cWorld folder does not exist! Do you want to create");
        assertOut(run("mv import empty normal"), "§cFound no level.dat in world folder");
        assertOut(run("mv import world normal"), "§cA world with that name is already loaded!");
        assertOut(run("mv import .. normal"), PREFIX + "§cInvalid world name!");
        assertOut(run("mv import raw sky"), "§cUse: /mv import <name> <environment> (Environments: normal/nether/the_end)");
        assertOut(run("mv import raw"), "§cUse: /mv import <name> <environment>\n");
        assertNull(Bukkit.getWorld("raw"));
    }

    @Test
    void unloadMovesPlayersOutAndForgetsTheWorld() throws Exception {
        // op stands in gone, and the stub server will not unload a world while players are in it,
        // so the plug-in has to move him out first.
        run("mv create gone normal", "as op mv tp gone");
        String unloaded = run("mv unload gone");
        assertOut(unloaded, "op teleported to world (", "§aThe world has been unloaded");
        // Guards against the refusal text appearing alongside the success text.
        assertFalse(unloaded.contains("no MVWorld"));
        assertNull(Bukkit.getWorld("gone"));
        assertFalse(MultiverseReloaded.getInstance().isMVWorld("gone"));
        assertNull(worldsYml().getConfigurationSection("worlds.gone"));
        // Unloading forgets the world but keeps its files, unlike delete below.
        assertTrue(new File(dir, "gone/level.dat").exists());
    }

    @Test
    void deleteAlsoDeletesTheFolder() throws Exception {
        run("mv create doomed nether", "as op mv tp doomed");
        assertOut(run("mv delete doomed"), "op teleported to world (", "§aThe world has been deleted");
        assertNull(Bukkit.getWorld("doomed"));
        assertNull(worldsYml().getConfigurationSection("worlds.doomed"));
        // Delete removes the whole folder, not just level.dat.
        assertFalse(new File(dir, "doomed").exists());
    }

    @Test
    void unloadAndDeleteRefuse() throws Exception {
        for (String command : List.of("unload", "delete")) {
            assertOut(run("mv " + command + " nowhere"), "§cThe specified world does not exist!");
            assertOut(run("mv " + command + " world"), "§cThe specified world is no MVWorld!");
            assertOut(run("mv " + command), "§cUse: /mv " + command + " <name>");
        }
        run("mv create held normal", "as op mv tp held");
        // Called directly with op still in held, no one moves him out, so the server refuses, and
        // the record and the folder must stay untouched.
        assertFalse(MultiverseReloaded.getInstance().unloadWorld("held", true));
        assertTrue(MultiverseReloaded.getInstance().isMVWorld("held"));
        assertEquals("NORMAL", worldsYml().getString("worlds.held.env"));
        assertTrue(new File(dir, "held/level.dat").exists());
    }

    @Test
    void subCommandsNeedTheirPermission() throws Exception {
        for (String command : List.of("tp old", "create p normal", "import old normal", "unload old", "delete old", "list")) {
            // assertEquals proves that the refusal is all that happens; create p, for one, leaves
            // no world behind.
            assertEquals("guest: " + PREFIX + "§cNo Permissions!\n", run("as guest mv " + command));
        }
    }

    @Test
    void portalsLinkTheOverworldWithItsNetherAndEnd() throws Exception {
        // Worlds are paired by name: hub_nether and hub_the_end belong to hub, while lone has
        // neither.
        run("mv create hub normal", "mv create hub_nether nether", "mv create hub_the_end the_end", "mv create lone normal");
        run("as op mv tp hub");
        // Exact equality shows there is just one teleport: the plug-in's move, with the server's
        // own travel to world cancelled.
        assertEquals(teleported("hub_nether"), run("portal op nether"));
        assertEquals(teleported("hub"), run("portal op nether"));
        assertEquals(teleported("hub_the_end"), run("portal op end"));
        assertEquals(teleported("hub"), run("portal op end"));
        run("as op mv tp lone");
        // lone has no nether, so the plug-in leaves the event alone and the server's travel to
        // world runs.
        assertEquals(teleported("world"), run("portal op nether"));
        // The previous portal left op in world, so he goes back to lone.
        run("as op mv tp lone");
        // The end portal from lone leads to world, and the nether portal from world, which has no
        // nether pair, leads to world again.
        assertEquals(teleported("world") + teleported("world"), run("portal op end", "portal op nether"));
    }

    /** Only the plug-in's teleport, or else only the server's own portal travel to the first world. */
    static String teleported(String world) {
        // Every stub spawn is at (0, 64, 0), so these coordinates hold for any world.
        return "op teleported to " + world + " (0.0, 64.0, 0.0)\n";
    }

    @Test
    void respawnAtTheWorldsOrItsOverworldsSpawn() throws Exception {
        run("mv create rise normal", "mv create rise_nether nether", "mv create solo_the_end the_end");
        // Created through the server and not the plug-in, so plain is no world of the plug-in.
        Bukkit.getServer().createWorld(new WorldCreator("plain"));
        run("as op mv tp rise");
        assertOut(run("respawn op"), "op teleported to rise (");
        run("as op mv tp rise_nether");
        // A nether world respawns at the spawn of its overworld, rise.
        assertOut(run("respawn op"), "op teleported to rise (");
        run("as op mv tp solo_the_end");
        // solo_the_end has no overworld named solo, so it keeps its own spawn.
        assertOut(run("respawn op"), "op teleported to solo_the_end (");
        run("as op mv tp plain");
        assertOut(run("respawn op"), "op teleported to world (");
    }

    @Test
    void signCreate() throws Exception {
        run("as op mv tp old");
        // The text splits on | into four sign lines, here x, [MVR], old_nether and an empty one;
        // the tag is the second line and the target world the third.
        assertOut(run("sign op x|[MVR]|old_nether|"), "op: " + PREFIX + "§aSuccessfully created MVR Sign!");
        assertOut(run("click op"), "op teleported to old_nether (");
        // op still stands at old's spawn, and signs are keyed by location, so this untagged sign
        // replaces the first one; an empty result shows that neither writing nor clicking it did
        // anything.
        assertEquals("", run("sign op x|MVR|old|", "click op"));
        assertEquals("guest: " + PREFIX + "§cNo Permissions!\n", run("sign guest x|[MVR]|old|"));
    }

    @Test
    void signUse() throws Exception {
        // The sign stands at world's spawn; the tag in lower case still counts, as the click below
        // shows.
        run("as op mv tp world", "sign op |[mvr]|old|");
        assertEquals("guest: " + PREFIX + "§cNo Permissions!\n", run("click guest"));
        assertOut(run("click op"), "op teleported to old (");
        // Replaces the sign at the same spot with one that names a world that is not loaded.
        run("sign op |[MVR]|nowhere|");
        assertOut(run("click op"), "op: " + PREFIX + "§cWorld not found!");
    }

    @Test
    void apiLinksWorldsByName() {
        MultiverseReloaded mv = MultiverseReloaded.getInstance();
        // Loaded this way, api gets no entry in worlds.yml, as the check at the end of this test
        // shows.
        assertTrue(mv.load("api", World.Environment.NORMAL, false));
        assertTrue(mv.load("api_the_end", World.Environment.THE_END, false));
        assertTrue(mv.load("alone_nether", World.Environment.NETHER, false));
        World api = Bukkit.getWorld("api");
        assertSame(Bukkit.getWorld("api_the_end"), mv.getEnd(api));
        assertSame(api, mv.getOverworld("api_the_end"));
        // The overworld of an overworld is the world itself.
        assertSame(api, mv.getOverworld(api));
        assertTrue(mv.hasEnd(api) && mv.hasOverworld("api_the_end") && !mv.hasNether(api));
        // alone_nether counts as a world of the plug-in even though no world named alone exists to
        // pair it with.
        assertTrue(mv.isMVWorld("alone_nether") && !mv.hasOverworld("alone_nether"));
        assertNull(mv.getOverworld("alone_nether"));
        assertNull(mv.getNether("api"));
        // world was loaded by the server, so the plug-in knows no environment for it.
        assertNull(mv.getEnv("world"));
        assertNull(worldsYml().getString("worlds.api.env"));
        assertTrue(mv.unloadWorld("api_the_end", false));
        // A second unload fails because the world is already gone.
        assertFalse(mv.unloadWorld("api_the_end", false));
    }
}
