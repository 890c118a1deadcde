// Stand-in for the Bukkit API: a vehicle about to be damaged.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;

public class VehicleDamageEvent extends VehicleEvent {
    public VehicleDamageEvent(Entity vehicle, Entity attacker) {
        super(vehicle, attacker);
    }
}
