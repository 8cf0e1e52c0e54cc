// Stand-in for the Bukkit API: the block at a player's location.
package org.bukkit.block;

public class Block {
    private final BlockState state;

    public Block(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }
}
