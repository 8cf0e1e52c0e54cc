// Stand-in for the Bukkit API: what a command line is dispatched to.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
