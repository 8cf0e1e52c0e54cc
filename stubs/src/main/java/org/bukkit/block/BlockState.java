// Stand-in for the Bukkit API: what a block holds; a plain one holds nothing.
package org.bukkit.block;

public class BlockState {
}
