// Stand-in for the Bukkit API: a vehicle about to be destroyed.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;

public class VehicleDestroyEvent extends VehicleEvent {
    public VehicleDestroyEvent(Entity vehicle, Entity attacker) {
        super(vehicle, attacker);
    }
}
