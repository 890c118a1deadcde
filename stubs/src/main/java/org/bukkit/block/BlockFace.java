// Stand-in for the Bukkit API: the faces of a block, which the plugin looks through and pistons move blocks toward.
package org.bukkit.block;

public enum BlockFace {
    EAST(1, 0), WEST(-1, 0), UP(0, 1), DOWN(0, -1);

    final int modX, modY;

    BlockFace(int modX, int modY) {
        this.modX = modX;
        this.modY = modY;
    }
}
