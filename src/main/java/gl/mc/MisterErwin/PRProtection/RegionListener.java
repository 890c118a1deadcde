/*
 * Protects regions by cancelling or trimming Bukkit events. Each handler resolves a location to a
 * region through main.getRegionByBlock, and a null region means the spot is unprotected and the
 * event passes. Player actions (breaking, placing, opening inventories, hitting entities or
 * vehicles) are cancelled with main.noperm unless the player is in main.ignoring or the region
 * lets them build. Explosions, mob block changes, liquid flow and pistons are checked against
 * region flags and the corner-tower test isCorner. Handlers that test isCancelled leave events
 * that are already cancelled alone.
 */
package gl.mc.MisterErwin.PRProtection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

public class RegionListener implements Listener {

	/**
	 * Shared source of the region lookup, the ignoring set of player UUIDs, the noperm message and
	 * checkTower.
	 */
	private final Main		main;
	RegionListener (Main main) {
		this.main = main;
	}

	@EventHandler
	public void onPVP (EntityDamageByEntityEvent e) {

		if (!(e.getEntity() instanceof Player))
			return;

		// Both the attacker's and the victim's regions are checked, attacker first, so an attacker
		// outside any region hitting a victim in a region whose PVP flag is false is still
		// cancelled by the second check.
		Region r = null;
		// player directly or a projectile shot by a player
		if ((e.getDamager () instanceof Player)
				|| ((e.getDamager() instanceof Projectile) && (((Projectile) e.getDamager()).getShooter() instanceof Player))) {
			// A projectile's damage is charged to the player who shot it, so its region is the
			// shooter's position, not the arrow's.
			Entity damager = (e.getDamager() instanceof Projectile) ? (Player) ((Projectile) e.getDamager()).getShooter() : e.getDamager();
			r = this.main.getRegionByBlock (damager.getLocation());
			if ( (r != null) && (!r.getFlag (Region.REGION_FLAG.PVP))) {			// region exists && pvp forbidden
				e.setCancelled(true);
				return;
			}
			r = this.main.getRegionByBlock (e.getEntity().getLocation());
			if ( (r != null) && (!r.getFlag (Region.REGION_FLAG.PVP))) {			// region exists && pvp forbidden
				e.setCancelled(true);
			}
			return;
		}
	}
	
	
	/**
	 * Cancels the whole explosion when its origin lies in a region forbidding mob griefing; onBoom
	 * also handles this event and filters blocks one by one.
	 */
	@EventHandler
	public void onBlockGriefing (EntityExplodeEvent e) {
		Region r = this.main.getRegionByBlock (e.getLocation());
		if ( (r != null) && (!r.getFlag (Region.REGION_FLAG.MOB_GRIEFING)))			// region exists && mobgriefing forbidden
			e.setCancelled(true);
	}
	
	@EventHandler
	public void onBlockGriefing (EntityChangeBlockEvent e) {
		Region r = this.main.getRegionByBlock (e.getBlock().getLocation());
		if ( (r != null) && (!r.getFlag (Region.REGION_FLAG.MOB_GRIEFING)))			// region exists && mobgriefing forbidden
			e.setCancelled(true);
	}
	
	
	/**
	 * LOW priority runs this check before handlers at normal priority see the event.
	 */
	@EventHandler (priority = EventPriority.LOW)
	public void onBlockBreak (BlockBreakEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		Region r = this.main.getRegionByBlock (e.getBlock().getLocation());
		if (r == null) return;
		// Players in main.ignoring skip the build check entirely.
		if ((!this.main.ignoring.contains(e.getPlayer().getUniqueId())) && (!r.isAllowedToBuild (e.getPlayer().getUniqueId()))) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(main.noperm);
		}
	}

	
	@EventHandler
	public void onBoom (EntityExplodeEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		// Removing through the iterator shrinks the event's block list, and blocks left out of
		// that list are not destroyed. Blocks outside any region stay; in regions forbidding
		// griefing all blocks are removed; elsewhere only tower corner blocks are removed.
		Iterator<Block> in = e.blockList().iterator();
		while (in.hasNext()) {
			Block b = in.next();
			
			Region r = this.main.getRegionByBlock (b.getLocation());
			if (r == null) continue;

			if (!r.getFlag(Region.REGION_FLAG.MOB_GRIEFING)) {
				in.remove();
			} else {
				if (isCorner (b, r))
					in.remove();
			}
		}
	}
	
	@EventHandler (priority = EventPriority.LOW)
	public void onLiquidBreak (BlockFromToEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled

		Region r = this.main.getRegionByBlock (e.getToBlock().getLocation());
		if (r == null) return;
		
		// Corner blocks are protected before the LIQUID_FLOW flag is read, so even regions that
		// allow flow keep their corners.
		if (isCorner (e.getToBlock(), r)) {
			e.setCancelled(true);
			return;
		}

		if (r.getFlag(Region.REGION_FLAG.LIQUID_FLOW)) return;					// liquid flow allowed by region flag

		Region fromR = this.main.getRegionByBlock (e.getBlock().getLocation());
		// Compared by identity: flow within one region passes, while flow from outside (fromR
		// null) or from another region is cancelled.
		if (r == fromR) return;
		e.setCancelled(true);													// not allowed to flow into foreign region
	}
	
	
	@EventHandler
	public void onBlockPlace (BlockPlaceEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		Region r = this.main.getRegionByBlock (e.getBlock().getLocation());
		if (r == null) return;
		if ((!this.main.ignoring.contains(e.getPlayer().getUniqueId())) && (!r.isAllowedToBuild (e.getPlayer().getUniqueId()))) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(main.noperm);
		}
	}
	
	@EventHandler
	public void onOpenInventory (InventoryOpenEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		if (!(e.getPlayer() instanceof Player))
			return;
		Location loc;
		// Only these holder types yield a location; any other holder returns without a check.
		if (e.getInventory().getHolder() instanceof Container)
			loc = ((Container)e.getInventory().getHolder()).getLocation();
		else if (e.getInventory().getHolder() instanceof DoubleChest)
			loc = ((DoubleChest)e.getInventory().getHolder()).getLocation();
		else if (e.getInventory().getHolder() instanceof Horse)
			loc = ((Horse)e.getInventory().getHolder()).getLocation();
		else if (e.getInventory().getHolder() instanceof Minecart)
			loc = ((Minecart)e.getInventory().getHolder()).getLocation();
		else return;
		
		Region r = this.main.getRegionByBlock (loc);
		if (r == null) return;
		if ((!this.main.ignoring.contains(e.getPlayer().getUniqueId())) && (!r.isAllowedToBuild (e.getPlayer().getUniqueId()))) {
			e.setCancelled(true);
			e.getPlayer().sendMessage(main.noperm);
		}
	}

	
	/**
	 * Returns true when the push must be cancelled, spawning smoke at the first offending block.
	 * moved holds every pushed block plus the spot each moves to. With the piston outside any
	 * region, touching any region fails; with it inside, each spot must be in pistonR (by contains
	 * or by lookup) and not be a tower corner. An empty list returns false.
	 */
	private boolean onPiston (Block piston, List<Block> blocks, BlockFace direction) {
		List<Block> moved = new ArrayList<>(blocks);
		for (Block b : blocks)
			moved.add(b.getRelative(direction));									// where each block is moved to
		Region pistonR = this.main.getRegionByBlock (piston.getLocation());
		if (pistonR == null) {
			for (Block b : moved) {
				if (this.main.getRegionByBlock (b.getLocation()) != null) {
					b.getWorld().spawnParticle(Particle.SMOKE_NORMAL, b.getLocation(), 1);
					return true;
				}
			}
		} else {
			for (Block b : moved) {
				if (!pistonR.contains(b.getLocation())) {
					if (this.main.getRegionByBlock (b.getLocation()) != pistonR) {
						b.getWorld().spawnParticle(Particle.SMOKE_NORMAL, b.getLocation(), 1);
					    return true;													// block was moved out of region
					}
				}
				if (isCorner (b, pistonR)) {
					b.getWorld().spawnParticle(Particle.SMOKE_NORMAL, b.getLocation(), 1);
					return true;
				}
			}
		}
		return false;
	}
	
	@EventHandler
	public void onPistonExtend (BlockPistonExtendEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		if (this.onPiston (e.getBlock(), e.getBlocks(), e.getDirection()))
			e.setCancelled(true);																// do not move block
	}
	@EventHandler
	public void onPistonRetract (BlockPistonRetractEvent e) {
		if (e.isCancelled())
			return;					// ignore if already cancelled
		if (this.onPiston (e.getBlock(), e.getBlocks(), e.getDirection()))
			e.setCancelled(true);																// do not move block
	}
	
	/**
	 * Guards any entity in a region from players and player-shot projectiles; other damagers, such
	 * as mobs or dispensers, pass.
	 */
	@EventHandler
	public void onDamageEntity (EntityDamageByEntityEvent e)
	{
		if (e.isCancelled())
			return;							// no change in cancelled state
		Player damager;
		if (e.getDamager() instanceof Projectile) {
			if (((Projectile) e.getDamager()).getShooter() instanceof Player) {
				damager = (Player) (((Projectile) e.getDamager()).getShooter());
			} else {
				return;			// do nothing, arrow from skelett or dispenser
			}
		} else if (e.getDamager() instanceof Player)
			damager = (Player)e.getDamager();
		else return;
		
		Region r = this.main.getRegionByBlock (e.getEntity().getLocation());
		if (r == null) return;
		if ((!this.main.ignoring.contains(damager.getUniqueId())) && (!r.isAllowedToBuild (damager.getUniqueId()))) {
			e.setCancelled(true);
			damager.sendMessage(main.noperm);
		}
	}
	/**
	 * A null attacker fails both instanceof tests and returns, so environmental vehicle damage is
	 * never blocked.
	 */
	@EventHandler
	public void onDamageEntity (VehicleDamageEvent e)
	{
		if (e.isCancelled())
			return;							// no change in cancelled state
		Player attacker;
		if (e.getAttacker() instanceof Projectile) {
			if (((Projectile) e.getAttacker()).getShooter() instanceof Player) {
				attacker = (Player) (((Projectile) e.getAttacker()).getShooter());
			} else {
				return;			// do nothing, arrow from skelett or dispenser
			}
		} else if (e.getAttacker() instanceof Player)
			attacker = (Player)e.getAttacker();
		else return;
		
		Region r = this.main.getRegionByBlock (e.getVehicle().getLocation());
		if (r == null) return;
		if ((!this.main.ignoring.contains(attacker.getUniqueId())) && (!r.isAllowedToBuild (attacker.getUniqueId()))) {
			e.setCancelled(true);
			attacker.sendMessage(main.noperm);
		}
	}
	/**
	 * Same rule as for vehicle damage, applied to destroying the vehicle.
	 */
	@EventHandler
	public void onDamageEntity (VehicleDestroyEvent e)
	{
		if (e.isCancelled())
			return;							// no change in cancelled state
		Player attacker;
		if (e.getAttacker() instanceof Projectile) {
			if (((Projectile) e.getAttacker()).getShooter() instanceof Player) {
				attacker = (Player) (((Projectile) e.getAttacker()).getShooter());
			} else {
				return;			// do nothing, arrow from skelett or dispenser
			}
		} else if (e.getAttacker() instanceof Player)
			attacker = (Player)e.getAttacker();
		else return;
		
		Region r = this.main.getRegionByBlock (e.getVehicle().getLocation());
		if (r == null) return;
		if ((!this.main.ignoring.contains(attacker.getUniqueId())) && (!r.isAllowedToBuild (attacker.getUniqueId()))) {
			e.setCancelled(true);
			attacker.sendMessage(main.noperm);
		}
	}
	
	
	/**
	 * Skips up past a chiseled stone brick block and then a lapis block, so chiseled stone, lapis,
	 * X checks X with checkTower.
	 */
	private boolean couldBeCorner (Block b) {
		if (b.getType() == Material.CHISELED_STONE_BRICKS) 
			b = b.getRelative(BlockFace.UP);
		if (b.getType() == Material.LAPIS_BLOCK) { 
			b = b.getRelative(BlockFace.UP);
		}
		return (main.checkTower (b));
	}
	/**
	 * Same climb as couldBeCorner, but the top block must also be a corner torch of this region.
	 */
	private boolean isCorner (Block b, Region region) {
		if (b.getType() == Material.CHISELED_STONE_BRICKS) 
			b = b.getRelative(BlockFace.UP);
		if (b.getType() == Material.LAPIS_BLOCK) { 
			b = b.getRelative(BlockFace.UP);
		}
		return ((main.checkTower (b)) && (region.isCornerTorch (b)));
	}

}
