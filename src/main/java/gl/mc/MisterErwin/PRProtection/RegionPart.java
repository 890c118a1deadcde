/*
 * Rectangle of block columns stored as {X1, X2, Z1, Z2}; contains tests inclusive X and Z bounds,
 * ignoring Y, with min/max so corner order does not matter.
 */
package gl.mc.MisterErwin.PRProtection;

import org.bukkit.Location;

public class RegionPart {

	private int[]		locs;			// 0: X1, 1: X2, 2: Z1, 3: Z2
	
	public RegionPart (int[] plocs)
	{
		// The caller's array is kept, so later changes to it move this part.
		this.locs = plocs;
	}
	public RegionPart (int X1, int X2, int Z1, int Z2)
	{
		this.locs = new int[4];
		this.locs[0] = X1;
		this.locs[1] = X2;
		this.locs[2] = Z1;
		this.locs[3] = Z2;
	}
	
	public boolean  contains (Location l) 
	{
		if ((l.getBlockX() < Math.min(locs[0], locs [1])) || (l.getBlockX() > Math.max(locs[0], locs [1]))) return false;
		if ((l.getBlockZ() < Math.min(locs[2], locs [3])) || (l.getBlockZ() > Math.max(locs[2], locs [3]))) return false;
		return true;
	}
	
	public void destroy ()
	{
		this.locs = null;
	}
	
	public int[] getLocs () {
		return this.locs;
	}
	
}
