// Stand-in for the Bukkit API: a large chest of two chest blocks; it holds their inventory but is not a Container.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Location left, right;

    public DoubleChest(Block left, Block right) {
        this.left = left.getLocation();
        this.right = right.getLocation();
    }

    // Halfway between its two chests
    public Location getLocation() {
        return new Location(left.getWorld(), (left.getX() + right.getX()) / 2, left.getY(), (left.getZ() + right.getZ()) / 2);
    }
}
