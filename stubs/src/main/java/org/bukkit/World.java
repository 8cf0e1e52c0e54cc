// Stand-in for the Bukkit API: a loaded world of the stand-in Server.
package org.bukkit;

import java.io.File;
import java.util.List;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final Environment environment;
    private final File folder;

    World(String name, Environment environment, File folder) {
        this.name = name;
        this.environment = environment;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public File getWorldFolder() {
        return folder;
    }

    public Location getSpawnLocation() {
        // Always (0, 64, 0), unlike Bukkit, where each world keeps its own settable spawn.
        return new Location(this, 0, 64, 0);
    }

    public List<Player> getPlayers() {
        return Bukkit.getServer().players.values().stream().filter(player -> player.getWorld() == this).toList();
    }

    public enum Environment {
        NORMAL, NETHER, THE_END
    }
}
