// Stand-in for the Bukkit API: anything that stands in a world, with a UUID.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {
    /**
     * Random for each object here; Bukkit keeps an entity's UUID across restarts.
     */
    private final UUID id = UUID.randomUUID();
    private Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }
}
