/*
 * Creates and uses teleport signs. A sign written with [MVR] on its second line is restyled for
 * players holding mv.signs.create, with its third line taken as a world name and given a colour
 * prefix. Right-clicking a sign whose second line equals that marker sends a player holding
 * mv.signs.use to the named world's spawn. The two handlers agree only through the sign text, so
 * the marker and the two-character colour prefix must stay identical in both.
 */
package eu.zalvatro.multiversereloaded.listener;

import eu.zalvatro.multiversereloaded.MultiverseReloaded;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignListener implements Listener{
    private static MultiverseReloaded mv = MultiverseReloaded.getInstance();
    /**
     * Copied from the plugin when the class loads, so later reassignment of the plugin's fields is
     * not seen here.
     */
    static String noPerms = mv.noPerms;
    static String prefix = mv.prefix;

    @EventHandler
    public void onSignChange(SignChangeEvent event)
    {
        String[] lines = event.getLines();
        if (lines[1].equalsIgnoreCase("[MVR]"))
        {
            Player p = event.getPlayer();
            if (p.hasPermission("mv.signs.create"))
            {
                event.setLine(1, "§8[§aMVR§8]");
                event.setLine(2, "§b" + lines[2]);
                p.sendMessage(prefix + "§aSuccessfully created MVR Sign!");
            }
            else
            {
                p.sendMessage(noPerms);
            }
        }
    }

    @EventHandler
    public void onSignClick(PlayerInteractEvent event)
    {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getState() instanceof Sign)
        {
            Sign s = (Sign)event.getClickedBlock().getState();
            if (s.getLine(1).equalsIgnoreCase("§8[§aMVR§8]"))
            {
                Player p = event.getPlayer();
                if (p.hasPermission("mv.signs.use"))
                {
                    // skip the colour code put in front of the world name when the sign was created
                    World w = Bukkit.getWorld(s.getLine(2).substring(2));
                    if (w != null)
                    {
                        p.teleport(w.getSpawnLocation());
                    }
                    else
                    {
                        p.sendMessage(prefix + "§cWorld not found!");
                    }
                }
                else
                {
                    p.sendMessage(noPerms);
                }
            }
        }
    }
}
