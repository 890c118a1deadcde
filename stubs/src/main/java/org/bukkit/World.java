// Stand-in for the Bukkit API: a world of blocks, AIR where nothing was set.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> types = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return types.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        types.put(List.of(x, y, z), type);
    }

    public void spawnParticle(Particle particle, Location l, int count) {
        // Only prints a line to standard output; Bukkit shows the particles in the world.
        System.out.println("[" + name + "] " + particle + " at " + l.getX() + ", " + l.getY() + ", " + l.getZ());
    }
}
