// Stand-in for the Bukkit API: a horse, with an inventory.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Horse extends Entity implements InventoryHolder {
    public Horse(Location location) {
        super(location);
    }
}
