// Stand-in for a Minecraft server that hosts Bukkit plug-ins (no registry serves one): its world container, loaded
// worlds, online players, placed signs and plug-in commands. main starts it in the current folder.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final File container;
    final List<World> worlds = new ArrayList<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Block> blocks = new HashMap<>();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final PluginManager pluginManager = new PluginManager();

    public Server(File container) {
        this.container = container;
        Bukkit.server = this;
        createWorld(new WorldCreator("world"));
    }

    /** Enables each plugins/*.jar, then runs console lines from standard input until stop or their end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("").getAbsoluteFile());
        File[] jars = new File(server.container, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!console.run(line)) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Enables the plug-in that plugin.yml in the loader declares, with the commands it declares. */
    public void enable(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> commands.put((String) name, new PluginCommand()));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.dataFolder = new File(container, "plugins/" + yml.get("name"));
        plugin.onEnable();
        System.out.println("Enabled " + yml.get("name") + " " + yml.get("version"));
    }

    /** The loaded world of that name, else the folder of that name loaded, else created with a level.dat. */
    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name);
        if (world == null) {
            File folder = new File(container, creator.name);
            try {
                if (folder.mkdirs()) {
                    new File(folder, "level.dat").createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            world = new World(creator.name, creator.environment, folder);
            worlds.add(world);
        }
        return world;
    }

    public boolean unloadWorld(World world, boolean save) {
        return world.getPlayers().isEmpty() && worlds.remove(world);
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public File getWorldContainer() {
        return container;
    }
}
