/*
 * Handles the /mv command: args[0] selects tp, create, import, unload, delete or list, ignoring
 * case, each gated by its own mv.* permission and an exact argument count; anything else, or no
 * arguments, prints help. create and import check that the name stays inside the server's world
 * container, then call the plugin's load with saving enabled and teleport a player sender to the
 * new world's spawn. unload and delete act only on worlds the plugin tracks, moving players to the
 * first server world before calling unloadWorld. onCommand always returns true, so Bukkit never
 * shows the plugin.yml usage text.
 */
package eu.zalvatro.multiversereloaded.cmd;

import eu.zalvatro.multiversereloaded.MultiverseReloaded;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MV
  implements CommandExecutor
{
  /**
   * Initialised when MV is first constructed in onEnable, after the instance is set, so it is not
   * null here.
   */
  private static MultiverseReloaded mv = MultiverseReloaded.getInstance();
  /**
   * Copied once at class initialisation; later changes to the plugin's prefix are not seen.
   */
  static String prefix = mv.prefix;
  static String noPerms = mv.noPerms;
  
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
  {
    if (args.length > 0)
    {
      // Only the subcommand is compared ignoring case; world names in later arguments are passed
      // on exactly as typed.
      String cmd = args[0];
      if (cmd.equalsIgnoreCase("tp"))
      {
        if (sender.hasPermission("mv.tp"))
        {
          if (args.length == 2)
          {
            // Searches every loaded world, not just tracked ones, so tp also reaches the server's
            // default worlds.
            World w = Bukkit.getWorld(args[1]);
            if (w == null)
            {
              sender.sendMessage(prefix + "§cWorld §6" + args[1] +
                " §cnot found!");
              return true;
            }
            // The console passes the checks above but cannot be teleported, so it only gets this
            // error.
            if (sender instanceof Player)
            {
              ((Player)sender).teleport(w.getSpawnLocation());
              sender.sendMessage(prefix + "§aTeleported you to §6" + args[1] +
                "§a!");
            }
            else
            {
              sender.sendMessage(prefix + "§cOnly players can execute this command!");
            }
          }
          else
          {
            sender.sendMessage(prefix + "§cUse: /mv tp <name>");
          }
        }
        else {
          sender.sendMessage(noPerms);
        }
      }
      else if (cmd.equalsIgnoreCase("create"))
      {
        if (sender.hasPermission("mv.create"))
        {
          // Exactly name and environment: "/mv create mining nether" gives args [create, mining,
          // nether].
          if (args.length == 3)
          {
            // Absolute form of the world container, used as the base for the containment check
            // below.
            File serverFolder = new File(
              Bukkit.getServer().getWorldContainer().getAbsolutePath());
            // Resolved against the container; a name such as "../other" points outside it and is
            // refused below.
            File worldFolder = new File(serverFolder, args[1]);
            if (!isInsideFolder(serverFolder, worldFolder))
            {
              sender.sendMessage(prefix + "§cInvalid world name!");
              return true;
            }
            // An existing folder would make createWorld load old data instead of generating, so
            // the user is told it is loaded or pointed to import.
            if (worldFolder.exists())
            {
              if (Bukkit.getWorld(args[1]) != null)
              {
                sender.sendMessage(prefix + 
                  "§cA world with that name is already loaded!");
                return true;
              }
              sender.sendMessage(
                prefix + "§cA folder with that name does already exist.");
              sender.sendMessage(prefix + 
                "§cDo you want to load it using /mv import <name> <environment>?");
              
              return true;
            }
            // Matched ignoring case; the three branches differ only in the enum value and nothing
            // else.
            String env = args[2];
            if (env.equalsIgnoreCase("normal"))
            {
              sender.sendMessage(prefix + "§aCreating world, please wait..");
              // Passing true writes the world to worlds.yml, so loadFromConfig loads it again on
              // the next enable.
              boolean result = mv.load(args[1], World.Environment.NORMAL, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been created!");
                // Bukkit.getWorld finds the world here because load has just loaded it under that
                // name.
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                // Reached when createWorld returned null inside load; the map and worlds.yml are
                // unchanged.
                sender.sendMessage(prefix + 
                  "§cFailed to create world, see console log for details!");
              }
            }
            else if (env.equalsIgnoreCase("nether"))
            {
              sender.sendMessage(prefix + "§aCreating world, please wait..");
              boolean result = mv.load(args[1], World.Environment.NETHER, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been created!");
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                sender.sendMessage(prefix + 
                  "§cFailed to create world, see console log for details!");
              }
            }
            else if (env.equalsIgnoreCase("the_end"))
            {
              sender.sendMessage(prefix + "§aCreating world, please wait..");
              boolean result = mv.load(args[1], World.Environment.THE_END, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been created!");
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                sender.sendMessage(prefix + 
                  "§cFailed to create world, see console log for details!");
              }
            }
            else
            {
              sender.sendMessage(prefix + 
                "§cUse: /mv create <name> <environment> (Environments: normal/nether/the_end)");
            }
          }
          else
          {
            sender.sendMessage(prefix + 
              "§cUse: /mv create <name> <environment>");
          }
        }
        else {
          sender.sendMessage(noPerms);
        }
      }
      else if (cmd.equalsIgnoreCase("import"))
      {
        if (sender.hasPermission("mv.import"))
        {
          // Same shape as create, but the folder must already exist and contain level.dat before
          // anything is loaded.
          if (args.length == 3)
          {
            File serverFolder = new File(
              Bukkit.getServer().getWorldContainer().getAbsolutePath());
            File worldFolder = new File(serverFolder, args[1]);
            if (!isInsideFolder(serverFolder, worldFolder))
            {
              sender.sendMessage(prefix + "§cInvalid world name!");
              return true;
            }
            if (worldFolder.exists())
            {
              if (Bukkit.getWorld(args[1]) != null)
              {
                sender.sendMessage(prefix + 
                  "§cA world with that name is already loaded!");
                return true;
              }
              // level.dat is the file a saved world keeps its level data in, so its absence means
              // no world to import.
              File level = new File(worldFolder, "level.dat");
              if (!level.exists())
              {
                sender.sendMessage(prefix + 
                  "§cFound no level.dat in world folder, is this folder a real world folder?");
                
                return true;
              }
            }
            else
            {
              sender.sendMessage(prefix + "§cWorld folder does not exist! Do you want to create a new world using /mv create <name> <environment>?");
              return true;
            }
            String env = args[2];
            if (env.equalsIgnoreCase("normal"))
            {
              sender.sendMessage(prefix + "§aImporting world, please wait..");
              // The environment comes from the user, not from the folder; the value passed is what
              // gets stored in worlds.yml.
              boolean result = mv.load(args[1], World.Environment.NORMAL, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been imported!");
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                sender.sendMessage(prefix + 
                  "§cFailed to import world, see console log for details!");
              }
            }
            else if (env.equalsIgnoreCase("nether"))
            {
              sender.sendMessage(prefix + "§aImporting world, please wait..");
              boolean result = mv.load(args[1], World.Environment.NETHER, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been imported!");
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                sender.sendMessage(prefix + 
                  "§cFailed to import world, see console log for details!");
              }
            }
            else if (env.equalsIgnoreCase("the_end"))
            {
              sender.sendMessage(prefix + "§aImporting world, please wait..");
              boolean result = mv.load(args[1], World.Environment.THE_END, 
                true);
              if (result)
              {
                sender.sendMessage(prefix + "§aThe world has been imported!");
                if (sender instanceof Player)
                {
                  ((Player)sender).teleport(
                    Bukkit.getWorld(args[1]).getSpawnLocation());
                  sender.sendMessage(prefix + "§aYou have been teleported!");
                }
              }
              else
              {
                sender.sendMessage(prefix + 
                  "§cFailed to import world, see console log for details!");
              }
            }
            else
            {
              sender.sendMessage(prefix + 
                "§cUse: /mv import <name> <environment> (Environments: normal/nether/the_end)");
            }
          }
          else
          {
            sender.sendMessage(prefix + 
              "§cUse: /mv import <name> <environment>");
          }
        }
        else {
          sender.sendMessage(noPerms);
        }
      }
      else if (cmd.equalsIgnoreCase("unload"))
      {
        if (sender.hasPermission("mv.unload"))
        {
          if (args.length == 2)
          {
            // Found among all loaded worlds first, then checked by name against the plugin's map.
            World w = Bukkit.getWorld(args[1]);
            if (w == null)
            {
              sender.sendMessage(prefix + 
                "§cThe specified world does not exist!");
            }
            else if (mv.isMVWorld(w))
            {
              sender.sendMessage(prefix + "§aUnloading world..");
              // Players are moved first because Bukkit refuses to unload a world with players in
              // it; they go to the spawn of the first world in the server's list.
              for (Player p : w.getPlayers()) {
                p.teleport(Bukkit.getWorlds().get(0)
                  .getSpawnLocation());
              }
              // false keeps the folder on disk; only tracking and the worlds.yml entry are
              // removed.
              boolean success = mv.unloadWorld(w.getName(), 
                false);
              if (success) {
                sender.sendMessage(prefix + 
                  "§aThe world has been unloaded");
              } else {
                sender.sendMessage(prefix + 
                  "§cUnloading failed, see console log for details!");
              }
              // Early return so the untracked message below is sent only when the world exists but
              // the plugin did not load it.
              return true;
            }
            sender.sendMessage(prefix + 
              "§cThe specified world is no MVWorld!");

          }
          else
          {
            sender.sendMessage(prefix + "§cUse: /mv unload <name>");
          }
        }
        else {
          sender.sendMessage(noPerms);
        }
      }
      else if (cmd.equalsIgnoreCase("delete"))
      {
        if (sender.hasPermission("mv.delete"))
        {
          if (args.length == 2)
          {
            World w = Bukkit.getWorld(args[1]);
            if (w == null)
            {
              sender.sendMessage(prefix + 
                "§cThe specified world does not exist!");
            }
            else if (mv.isMVWorld(w))
            {
              sender.sendMessage(prefix + "§aDeleting world..");
              for (Player p : w.getPlayers()) {
                p.teleport(Bukkit.getWorlds().get(0)
                  .getSpawnLocation());
              }
              // true also deletes the folder after a successful unload; a deletion error is only
              // printed, so the success message is still sent.
              boolean success = mv.unloadWorld(w.getName(), true);
              if (success) {
                sender.sendMessage(prefix + "§aThe world has been deleted");
              } else {
                sender.sendMessage(prefix + 
                  "§cDeleting failed, see console log for details!");
              }
              return true;
            }
            sender.sendMessage(prefix + 
              "§cThe specified world is no MVWorld!");

          }
          else
          {
            sender.sendMessage(prefix + "§cUse: /mv delete <name>");
          }
        }
        else {
          sender.sendMessage(noPerms);
        }
      }
      else if (cmd.equalsIgnoreCase("list"))
      {
        if (sender.hasPermission("mv.list"))
        {
          sender.sendMessage(prefix + "§aWorld list:");
          sender.sendMessage(prefix + "§a<name> §8- §b<environment>");
          // Lists every loaded world, tagging those in the plugin's map, so untracked worlds
          // appear too.
          for (World w : Bukkit.getWorlds()) {
            if (mv.isMVWorld(w)) {
              sender.sendMessage(prefix + "§a" + w.getName() + 
                " §8- §b" + w.getEnvironment().toString() + 
                " §8[§cMVRWorld§8]");
            } else {
              sender.sendMessage(prefix + "§a" + w.getName() + 
                " §8- §b" + w.getEnvironment().toString());
            }
          }
        }
        else
        {
          sender.sendMessage(noPerms);
        }
      }
      else
      {
        // Unknown subcommand: the typed word is echoed back before the help text.
        sender.sendMessage(prefix + "§cCommand §6" + cmd + 
          " §cnot found!");
        printHelp(sender);
      }
    }
    else
    {
      printHelp(sender);
    }
    return true;
  }
  
  /**
   * Compares canonical paths, which resolve ".." and symbolic links, and requires the child to
   * start with the base plus a separator, so the base itself and siblings sharing a prefix fail.
   * Example: base /srv with child /srv/../etc becomes /etc and fails, while /srv/world passes. An
   * IOException counts as outside.
   */
  private static boolean isInsideFolder(File base, File child)
  {
    try
    {
      String basePath = base.getCanonicalPath();
      String childPath = child.getCanonicalPath();
      return childPath.startsWith(basePath + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }
  
  /**
   * Sent to any sender, player or console, with no permission check.
   */
  public void printHelp(CommandSender sender)
  {
    sender.sendMessage(prefix + "§aMultiverseReloaded Help:");
    sender.sendMessage(prefix + "§6/mv list §8- §aList MVR worlds");
    sender.sendMessage(prefix + "§6/mv tp <name> §8- §aTeleport to world");
    sender.sendMessage(prefix + 
      "§6/mv create <name> <environment> §8- §aCreate world");
    sender.sendMessage(prefix + 
      "§6/mv import <name> <environment> §8- §aImport world");
    sender.sendMessage(prefix + 
      "§6/mv unload <name> §8- §eUnload world");
    sender.sendMessage(prefix + 
      "§6/mv delete <name> §8- §cDelete world");
  }
}
