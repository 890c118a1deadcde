// Stand-in for the Bukkit API: an arrow or the like, and who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Location location, Entity shooter) {
        super(location);
        this.shooter = shooter;
    }

    /**
     * Bukkit returns a ProjectileSource, which may be a block.
     */
    public Entity getShooter() {
        return shooter;
    }
}
