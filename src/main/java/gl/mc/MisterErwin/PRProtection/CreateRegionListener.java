package gl.mc.MisterErwin.PRProtection;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.util.Vector;

public class CreateRegionListener implements Listener {
    private final Main main;

    CreateRegionListener(Main main) {
        this.main = main;
    }

    // Places for towers -> lapis blocks & chiseled brick stones
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.LOW)
    public void onBlockBreak(BlockBreakEvent e) {
            // Events already cancelled by an earlier handler are left alone, so a denied break
            // never shows the tower message.
            if(e.isCancelled()) return;
            Region r = main.getRegionByBlock(e.getBlock().getLocation());
            if (r == null) return;

            // Only players who may build here (or bypass protection) reach the tower check
            if (main.ignoring.contains(e.getPlayer().getUniqueId()) || r.isAllowedToBuild(e.getPlayer().getUniqueId())) {
                Block b = e.getBlock();
                // Only tower blocks are guarded. Any other block in a corner column may still be
                // broken.
                if (b.getType().equals(Material.REDSTONE_TORCH) || b.getType().equals(Material.LAPIS_BLOCK) || b.getType().equals(Material.CHISELED_STONE_BRICKS)) {
                    List<Location> c = r.getCorners(b.getWorld());
                    for (Location l : c) {
                        // Only X and Z are compared, so a tower block at any height in a corner's
                        // column is protected.
                        if (l.getBlockX() == b.getX() && l.getBlockZ() == b.getZ()) {
                            e.setCancelled(true);
                            e.getPlayer().sendMessage(ChatColor.GOLD + "Please destroy a region using /prp!");
                            return;
                        }
                    }
                }
            }
        }

    // Direction from a to b: 1 if a < b, -1 if a > b, 0 if equal
    private static int diff(double a, double b) {
        if (a == b)
            return 0;
        else if (a < b)
            return 1;
        return -1;
    }

    // Show region when sneaking
    private static void showRegion(Player player, Location[] locations) {
        if (locations.length > 1) {
            int length = locations.length;

            // Loop through all the locations
            for (int i = 0; i < length; i++) {
                Location a = locations[i];
                // Pairs each mark with the one before it, and mark 0 with the last mark, so the
                // outline closes. For i >= 1, (i - 1) % length is just i - 1.
                Location b = locations[i == 0 ? length - 1 : (i - 1) % length];
                int x = diff(a.getX(), b.getX());
                int z = diff(a.getZ(), b.getZ());

                // Marks that are not in a straight line only get their ends highlighted
                if (x != 0 && z != 0) {
                    player.spawnParticle(Particle.BARRIER, a.getX() + 0.5, a.getY() + 0.3, a.getZ() + 0.5, 1);
                    player.spawnParticle(Particle.BARRIER, b.getX() + 0.5, b.getY() + 0.3, b.getZ() + 0.5, 1);
                } else {
                    Vector o = a.toVector().subtract(b.toVector());
                    // Shows at most six particles, stepping from a toward b. Marks 20 blocks apart
                    // show 6 particles, and marks 3 apart show 2.
                    for (int p = 1; p < Math.min(7, o.length()); p++)
                        player.spawnParticle(Particle.SPELL_WITCH, a.getX() + 0.5 + x * p, a.getY() + 0.2, a.getZ() + 0.5 + z * p, 1);

                }
            }
        }
    }

    @EventHandler
    public void toggleSneak(PlayerToggleSneakEvent e) {
            // Fires on both starting and stopping to sneak. Only players with a selection in
            // progress see anything.
            if (main.creators.containsKey(e.getPlayer().getUniqueId())) {
                showRegion(e.getPlayer(), main.creators.get(e.getPlayer().getUniqueId()));
            }
    }

    // When right-clicking a region's redstone torch, open up the GUI for its owner
    @EventHandler
    public void showGUI(PlayerInteractEvent e) {
            if (e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.REDSTONE_TORCH && e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                Region r = this.main.getRegionByBlock(e.getClickedBlock().getLocation());
                if (r == null) return;
                // Only the owner gets the GUI. Other players' clicks are ignored here.
                if (r.getOwner().equals(e.getPlayer().getUniqueId())) {
                    this.main.showGUI(e.getPlayer(), r);
                }
            }

    }

    // When clicking with the selection item create a region
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
            if (e.getItem() != null && e.getItem().getType().equals(main.mat)) {

                // Remove active selection if sneaking
                if (e.getPlayer().isSneaking() && main.creators.containsKey(e.getPlayer().getUniqueId())) {
                    main.creators.remove(e.getPlayer().getUniqueId());
                    e.getPlayer().sendMessage(ChatColor.GRAY + "Removed your region selection");
                    return;
                }

                if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

                // Every mark, the closing click included, must pass checkTower.
                if (!main.checkTower(e.getClickedBlock())) return;
                if (main.creators.containsKey(e.getPlayer().getUniqueId())) {
                    Location[] c = main.creators.get(e.getPlayer().getUniqueId());
                    Location now = e.getClickedBlock().getLocation();

                    // Clicking the last mark again with at least 4 marks closes the selection; it must line up with the first mark
                    if (c.length >= 4 && c[c.length-1].equals(now)) {
                        Location first = c[0];
                        // The closing edge from the last mark to the first must share X or Z, like
                        // every other edge.
                        if (now.getBlockX() != first.getBlockX() && now.getBlockZ() != first.getBlockZ()) {
                            e.getPlayer().sendMessage(ChatColor.GRAY + "Marks must be in a straight line (Can't find first mark)!");
                            return;
                        }

                        // Create a region using the marks
                        try {
                            main.createRegion(e.getPlayer(), c);
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                            e.getPlayer().sendMessage(ChatColor.RED + "An error occured");
                        }

                        // Remove active region
                        main.creators.remove(e.getPlayer().getUniqueId());
                        return;
                    }

                    // Check if the mark is in a straight line
                    Location last = c[c.length - 1];
                    // Each new mark must share X or Z with the previous one, so every edge is
                    // axis-aligned.
                    if (now.getBlockX() != last.getBlockX() && now.getBlockZ() != last.getBlockZ()) {
                        e.getPlayer().sendMessage(ChatColor.GRAY + "Towers must be in a straight line!");
                        return;
                    }


                    // Make sure one is not putting the same mark again
                    for (Location l : c) {
                        if (l.equals(now)) {
                            e.getPlayer().sendMessage(ChatColor.GRAY + "You have already added this mark!");
                            return;
                        }
                    }

                    // Create new array to set the locations and copy them from the old array
                    Location[] nc = new Location[c.length + 1];
                    System.arraycopy(c, 0, nc, 0, c.length);

                    // Set the location to the last element of the array
                    nc[c.length] = now;
                    main.creators.put(e.getPlayer().getUniqueId(), nc);
                    e.getPlayer().sendMessage(ChatColor.GRAY + "Added mark to your selection");
                    if(nc.length >= 4) {
                        e.getPlayer().sendMessage(ChatColor.GRAY +"Click the mark again to create a region");
                    }
                } else {
                    // The first valid click starts a selection holding only this mark.
                    main.creators.put(e.getPlayer().getUniqueId(), new Location[]{e.getClickedBlock().getLocation()});
                    e.getPlayer().sendMessage(ChatColor.GRAY + "Started selecting an region - please mark the other tower!");
                }
            }
    }
}
