/*
 * Bukkit plugin core that loads extra worlds, keeps them in an in-memory map keyed by name, and
 * records each one's environment in worlds.yml under the plugin's data folder. On enable it stores
 * itself as the static instance, registers three listeners, reads worlds.yml and loads the listed
 * worlds, then binds the mv command executor. load and unloadWorld keep the map and the YAML file
 * in step, saving after each change. The lookup helpers pair worlds through the name suffixes
 * _nether and _the_end and consult only the map, so a world this plugin did not load is never
 * found by them.
 */
package eu.zalvatro.multiversereloaded;

import eu.zalvatro.multiversereloaded.cmd.MV;
import eu.zalvatro.multiversereloaded.listener.PortalListener;
import eu.zalvatro.multiversereloaded.listener.RespawnListener;
import eu.zalvatro.multiversereloaded.listener.SignListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseReloaded
  extends JavaPlugin
{
  /**
   * Set in onEnable; getInstance returns null before that, so anything reading it must run
   * afterwards.
   */
  private static MultiverseReloaded plugin;
  
  /**
   * Worlds loaded through load, keyed by the exact name given; every pairing helper and isMVWorld
   * reads only this map.
   */
  public HashMap<String, World> worlds = new HashMap<>();
  public File file;
  /**
   * Holds worlds.yml; each world sits under worlds.<name> with a load flag and an env string.
   */
  public FileConfiguration conf;
  public String prefix = "§8[§aMVR§8] ";
  public String noPerms = this.prefix + "§cNo Permissions!";
  
  public void onEnable()
  {
    // Assigned first because the MV executor created below reads getInstance when its class
    // initialises.
    plugin = this;
    
    Bukkit.getPluginManager().registerEvents(new PortalListener(), this);
    Bukkit.getPluginManager().registerEvents(new RespawnListener(), this);
    Bukkit.getPluginManager().registerEvents(new SignListener(), this);
    
    this.file = new File(plugin.getDataFolder(), "worlds.yml");
    // A missing file yields an empty configuration, so loadFromConfig then finds no worlds section
    // and loads nothing.
    this.conf = YamlConfiguration.loadConfiguration(this.file);
    
    loadFromConfig();
    // getPluginCommand returns null when the command is not declared in plugin.yml, hence the
    // guard.
    if (Bukkit.getPluginCommand("mv") != null) {
      Bukkit.getPluginCommand("mv").setExecutor(new MV());
    }
  }
  
  public static MultiverseReloaded getInstance()
  {
    return plugin;
  }
  
  public World loadWorld(String name, World.Environment env)
  {
    // createWorld loads the folder of that name if it holds a world, or generates a new one there.
    WorldCreator wc = new WorldCreator(name);
    wc.environment(env);
    return Bukkit.getServer().createWorld(wc);
  }
  
  /**
   * Returns false only when createWorld yields null, leaving map and file untouched; a failed save
   * is printed but still returns true.
   */
  public boolean load(String name, World.Environment env, boolean setConf)
  {
    World w = loadWorld(name, env);
    if (w == null) {
      return false;
    }
    this.worlds.put(name, w);
    if (setConf)
    {
      this.conf.set("worlds." + name + ".load", true);
      // The enum name, such as NETHER, is what loadFromConfig later matches ignoring case.
      this.conf.set("worlds." + name + ".env", env.toString());
      try
      {
        this.conf.save(this.file);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return true;
  }
  
  /**
   * Returns false when the name is not tracked here, or when Bukkit refuses the unload, as it does
   * while players are still in the world; the world then stays tracked, in worlds.yml and on disk.
   */
  public boolean unloadWorld(String name, boolean delete)
  {
    World w = this.worlds.get(name);
    if (w == null) {
      return false;
    }
    // Taken before unloading, since the World is no longer usable once unloaded and the folder is
    // deleted afterwards.
    File folder = w.getWorldFolder();
    if (!Bukkit.unloadWorld(w, true)) {
      return false;
    }
    this.worlds.remove(name);
    // Setting the section to null drops the whole worlds.<name> entry, both load and env.
    this.conf.set("worlds." + name, null);
    try
    {
      this.conf.save(this.file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    if (delete) {
      try
      {
        FileUtils.deleteDirectory(folder);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return true;
  }
  
  public World getWorld(String name)
  {
    return this.worlds.get(name);
  }
  
  public World getNether(String name)
  {
    // Example: "survival" looks up "survival_nether"; only a tracked world of that exact name is
    // returned.
    String nethername = name + "_nether";
    return this.worlds.get(nethername);
  }
  
  public World getNether(World w)
  {
    return getNether(w.getName());
  }
  
  public World getEnd(String name)
  {
    String endname = name + "_the_end";
    return this.worlds.get(endname);
  }
  
  public World getEnd(World w)
  {
    return getEnd(w.getName());
  }
  
  public World getOverworld(String name)
  {
    // Strips one known suffix, so "survival_the_end" maps to "survival"; a name without a suffix
    // maps to itself if tracked.
    if (name.endsWith("_nether"))
    {
      name = name.substring(0, name.length() - "_nether".length());
      return this.worlds.get(name);
    }
    if (name.endsWith("_the_end"))
    {
      name = name.substring(0, name.length() - "_the_end".length());
      return this.worlds.get(name);
    }
    if (this.worlds.get(name) != null) {
      return this.worlds.get(name);
    }
    return null;
  }
  
  public World getOverworld(World w)
  {
    return getOverworld(w.getName());
  }
  
  public boolean hasNether(String name)
  {
    String nethername = name + "_nether";
    if (this.worlds.get(nethername) == null) {
      return false;
    }
    return true;
  }
  
  public boolean hasNether(World w)
  {
    return hasNether(w.getName());
  }
  
  public boolean hasEnd(String name)
  {
    String endname = name + "_the_end";
    if (this.worlds.get(endname) == null) {
      return false;
    }
    return true;
  }
  
  public boolean hasEnd(World w)
  {
    return hasEnd(w.getName());
  }
  
  public boolean hasOverworld(String name)
  {
    if (name.endsWith("_nether"))
    {
      name = name.substring(0, name.length() - "_nether".length());
      if (this.worlds.get(name) == null) {
        return false;
      }
      return true;
    }
    if (name.endsWith("_the_end"))
    {
      name = name.substring(0, name.length() - "_the_end".length());
      if (this.worlds.get(name) == null) {
        return false;
      }
      return true;
    }
    if (this.worlds.get(name) != null) {
      return true;
    }
    return false;
  }
  
  public boolean hasOverworld(World w)
  {
    return hasOverworld(w.getName());
  }
  
  public boolean isMVWorld(String name)
  {
    if (this.worlds.get(name) == null) {
      return false;
    }
    return true;
  }
  
  public boolean isMVWorld(World w)
  {
    return isMVWorld(w.getName());
  }
  
  public World.Environment getEnv(String name)
  {
    // Null for untracked names, even if the server has such a world loaded.
    World w = this.worlds.get(name);
    if (w == null) {
      return null;
    }
    return w.getEnvironment();
  }
  
  public World.Environment getEnv(World w)
  {
    return getEnv(w.getName());
  }
  
  /**
   * Worlds whose env is missing or not NORMAL, NETHER or THE_END (any case) are reported and
   * skipped; the load flag is not read.
   */
  public void loadFromConfig()
  {
    // Null when the file has no worlds section, in which case nothing is loaded.
    ConfigurationSection wS = this.conf.getConfigurationSection("worlds");
    if (wS != null)
    {
      for (String name : wS.getKeys(false))
      {
        String env = wS.getString(name + ".env", "");
        if (env.equalsIgnoreCase("NORMAL") || env.equalsIgnoreCase("NETHER") || env.equalsIgnoreCase("THE_END"))
        {
          boolean success;
          if (env.equalsIgnoreCase("NORMAL")) {
            // setConf is false because the entry already exists in the file being read.
            success = load(name, World.Environment.NORMAL, false);
          } else if (env.equalsIgnoreCase("NETHER")) {
            success = load(name, World.Environment.NETHER, false);
          } else {
            success = load(name, World.Environment.THE_END, false);
          }
          if (success) {
            System.out.println("[MVR] Successfully loaded world " + name);
          } else {
            System.out.println("[MVR] Failed to load world " + name);
          }
        }
        else
        {
          System.out.println("[MVR] Failed to load world " + name + ": Invalid Environment");
        }
      }
    }
  }
}
