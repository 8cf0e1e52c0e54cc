/*
 * Redirects nether and end portal use in worlds accepted by isMVWorld: the paired world is chosen
 * from the current world's environment and the portal cause, and the player is teleported to that
 * world's spawn point. Only overworld to nether, nether to overworld, overworld to end and end to
 * overworld are handled; any other combination leaves the event untouched for the server to
 * process.
 */
package eu.zalvatro.multiversereloaded.listener;

import eu.zalvatro.multiversereloaded.MultiverseReloaded;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PortalListener implements Listener{
    /**
     * Read once when the class is initialised, so getInstance must already return the plugin by
     * then; the field is not refreshed afterwards.
     */
    private static MultiverseReloaded mv = MultiverseReloaded.getInstance();

    @EventHandler
    public void onPortal(PlayerPortalEvent event)
    {
        Player p = event.getPlayer();
        World w = p.getWorld();
        if (mv.isMVWorld(w))
        {
            PlayerTeleportEvent.TeleportCause cause = event.getCause();
            // A nether portal links the overworld and the nether in both directions. The server's own
            // travel is cancelled once the player is sent; if no linked world exists, the event is
            // left as it is.
            if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL)
            {
                if (mv.getEnv(w) == World.Environment.NORMAL)
                {
                    if (mv.hasNether(w))
                    {
                        p.teleport(mv.getNether(w).getSpawnLocation());
                        event.setCancelled(true);
                    }
                }
                else if (mv.getEnv(w) == World.Environment.NETHER)
                {
                    if (mv.hasOverworld(w))
                    {
                        p.teleport(mv.getOverworld(w).getSpawnLocation());
                        event.setCancelled(true);
                    }
                }
            }
            else if (cause == PlayerTeleportEvent.TeleportCause.END_PORTAL)
            {
                // End portals mirror the nether case, so using an end portal from a nether world
                // is left to the server.
                if (mv.getEnv(w) == World.Environment.NORMAL)
                {
                    if (mv.hasEnd(w))
                    {
                        // Arrival is always the target world's spawn point, not a spot matched to
                        // the portal's position.
                        p.teleport(mv.getEnd(w).getSpawnLocation());
                        event.setCancelled(true);
                    }
                }
                else if (mv.getEnv(w) == World.Environment.THE_END)
                {
                    if (mv.hasOverworld(w))
                    {
                        p.teleport(mv.getOverworld(w).getSpawnLocation());
                        event.setCancelled(true);
                    }
                }
            }
        }
    }
}
