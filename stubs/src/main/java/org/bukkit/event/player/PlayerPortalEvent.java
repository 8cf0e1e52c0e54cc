// Stand-in for the Bukkit API: a player steps into a portal; unless a listener cancels it, the server then moves them.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    private boolean cancelled;

    public PlayerPortalEvent(Player player, TeleportCause cause) {
        super(player, cause);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
