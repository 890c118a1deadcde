// Stand-in for the Bukkit API: the materials the plugin and its tests use.
package org.bukkit;

/**
 * Far fewer constants than Bukkit's Material.
 */
public enum Material {
    AIR, STONE, REDSTONE_TORCH, LAPIS_BLOCK, CHISELED_STONE_BRICKS, BLAZE_ROD
}
