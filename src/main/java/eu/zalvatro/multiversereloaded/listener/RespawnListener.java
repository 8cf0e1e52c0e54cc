/*
 * Picks the respawn point for players whose current world passes isMVWorld: a normal world's own
 * spawn, otherwise the linked overworld's spawn, otherwise the current world's spawn. Players in
 * other worlds keep the server's chosen location.
 */
package eu.zalvatro.multiversereloaded.listener;

import eu.zalvatro.multiversereloaded.MultiverseReloaded;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

public class RespawnListener implements Listener{
    private static MultiverseReloaded mv = MultiverseReloaded.getInstance();
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event)
    {
        Player p = event.getPlayer();
        World w = p.getWorld();
        if (mv.isMVWorld(w))
        {
            if (mv.getEnv(w) == World.Environment.NORMAL)
            {
                event.setRespawnLocation(w.getSpawnLocation());
            }
            else if (mv.hasOverworld(w))
            {
                event.setRespawnLocation(mv.getOverworld(w).getSpawnLocation());
            }
            else
            {
                // A nether or end world with no linked overworld keeps the player in that
                // dimension.
                event.setRespawnLocation(w.getSpawnLocation());
            }
        }
    }
}
