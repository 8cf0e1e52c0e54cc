// Stand-in for the Bukkit API: an online player, who has every permission as an operator and none otherwise.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final String name;
    private Location location;
    private boolean op;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
    }

    public boolean teleport(Location location) {
        // Never fails and fires no PlayerTeleportEvent, unlike Bukkit, where listeners may cancel
        // a teleport.
        this.location = location;
        System.out.println(name + " teleported to " + location);
        return true;
    }
}
