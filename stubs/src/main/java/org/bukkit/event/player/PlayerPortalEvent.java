// Stand-in for the Bukkit API: a player steps into a portal; the stand-in moves nobody by itself.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, TeleportCause cause) {
        super(player, cause);
    }
}
