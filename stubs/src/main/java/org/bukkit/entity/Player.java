// Stand-in for the Bukkit API: a player; what they are told and shown is printed as [Name] text and kept in log.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private boolean op, sneaking;
    public final List<String> log = new ArrayList<>();

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    private void print(String line) {
        log.add(line);
        System.out.println("[" + name + "] " + line);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        print(message.replaceAll("\u00a7.", ""));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // Like a permission no plugin declares: ops have it, others once given it
    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name);
    }

    public void addPermission(String name) {
        permissions.add(name);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Count is ignored here; Bukkit spawns that many particles, seen by this player only.
     */
    public void spawnParticle(Particle particle, double x, double y, double z, int count) {
        print(particle + " at " + x + ", " + y + ", " + z);
    }
}
