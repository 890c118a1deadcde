// Stand-in for the Bukkit API: a vehicle about to be hit by an attacker (or null).
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event {
    private final Entity vehicle, attacker;

    protected VehicleEvent(Entity vehicle, Entity attacker) {
        this.vehicle = vehicle;
        this.attacker = attacker;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getAttacker() {
        return attacker;
    }
}
