// Stand-in for the Bukkit API: a plug-in's main class, enabled by the stand-in Server.
package org.bukkit.plugin.java;

import java.io.File;

public abstract class JavaPlugin {
    /** Set by the Server before onEnable: plugins/<name>/. */
    public File dataFolder;

    public File getDataFolder() {
        return dataFolder;
    }

    public void onEnable() {
    }
}
