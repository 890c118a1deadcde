// Stand-in for the Bukkit API: a block with an inventory, such as a chest.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Container implements InventoryHolder {
    private final Block block;

    public Container(Block block) {
        this.block = block;
    }

    public Location getLocation() {
        return block.getLocation();
    }
}
