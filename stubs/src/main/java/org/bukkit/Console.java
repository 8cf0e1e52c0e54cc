// Stand-in for a Minecraft server's console (no registry serves one): one line typed by the admin, or one action of a
// player: join, op, as, portal, respawn, sign, click, stop; anything else is a command run by the console.
package org.bukkit;

import java.util.Arrays;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Runs one line; false once it is stop. */
    public boolean run(String line) throws Exception {
        String[] words = line.trim().split(" +", 3);
        String action = words[0];
        if (action.equals("stop")) {
            System.out.println("Stopping the server");
            return false;
        }
        if (!action.matches("join|op|as|portal|respawn|sign|click")) {
            dispatch(new CommandSender(), line);
            return true;
        }
        if (words.length < (action.matches("as|portal|sign") ? 3 : 2)) {
            System.out.println("Missing arguments for " + action + " (see README)");
            return true;
        }
        Player player = server.players.get(words[1]);
        Location spawn = server.worlds.get(0).getSpawnLocation();
        if (action.equals("join")) {
            server.players.put(words[1], new Player(words[1], spawn));
            System.out.println(words[1] + " joined at " + spawn);
            return true;
        }
        if (player == null) {
            System.out.println("Unknown player " + words[1]);
            return true;
        }
        String key = player.getLocation().toString();
        switch (action) {
            case "op" -> player.setOp(true);
            case "as" -> dispatch(player, words[2]);
            case "portal" -> {
                if (words[2].matches("nether|end")) {
                    TeleportCause cause = words[2].equals("nether") ? TeleportCause.NETHER_PORTAL : TeleportCause.END_PORTAL;
                    PlayerPortalEvent event = new PlayerPortalEvent(player, cause);
                    server.pluginManager.callEvent(event);
                    // The server's own portal travel; the stand-in has no nether or end, so it leads to the first world.
                    if (!event.isCancelled()) {
                        player.teleport(spawn);
                    }
                } else {
                    System.out.println("A portal is nether or end");
                }
            }
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn);
                server.pluginManager.callEvent(event);
                player.teleport(event.getRespawnLocation());
            }
            case "sign" -> {
                String[] lines = Arrays.copyOf((words[2] + "|||").split("\\|", -1), 4);
                server.pluginManager.callEvent(new SignChangeEvent(player, lines));
                server.blocks.put(key, new Block(new Sign(lines)));
            }
            default -> {
                Block block = server.blocks.getOrDefault(key, new Block(new BlockState()));
                server.pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
            }
        }
        return true;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = server.commands.get(words[0]);
        if (command == null) {
            System.out.println("Unknown command");
        } else {
            // Ignores what onCommand returns, unlike Bukkit, which sends the command's plugin.yml
            // usage to the sender when the executor returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
