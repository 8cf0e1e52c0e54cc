// Stand-in for the Bukkit API: something a player did, which the Server hands to the plug-ins' listeners.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event {
    private final Player player;

    protected Event(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
