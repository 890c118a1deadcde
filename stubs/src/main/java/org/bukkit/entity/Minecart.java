// Stand-in for the Bukkit API: a minecart, a vehicle with an inventory.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Minecart extends Entity implements InventoryHolder {
    public Minecart(Location location) {
        super(location);
    }
}
