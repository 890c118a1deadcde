// Stand-in for the Bukkit API: a player known by UUID, online or not.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
