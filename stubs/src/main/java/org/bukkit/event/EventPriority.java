// Stand-in for the Bukkit API: handlers are called from the first priority to the last.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, HIGH, HIGHEST and MONITOR.
     */
    LOW, NORMAL
}
