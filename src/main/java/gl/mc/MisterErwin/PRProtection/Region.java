/*
 * Holds one protected area: an ID, owner, world name, a list of rectangular parts, added players
 * and a flag bitmask. A bounding box over all parts is cached and recomputed on each addPart.
 * contains uses it as a quick reject before testing each part. Flags keep one bit per REGION_FLAG
 * ordinal. destroy nulls the parts list and owner, so methods that read them should not be called
 * afterwards.
 */
package gl.mc.MisterErwin.PRProtection;

import gl.mc.MisterErwin.PRProtection.util.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class Region {

    private int ID;
    private List<RegionPart> parts;

    private UUID owner;
    private String world;

    private List<UUID> players;

    /**
     * Bit n set means the flag with ordinal n is on. For example, 5 means ALLOW_BUILD and
     * MOB_SPAWNING.
     */
    private short flags;

    /**
     * Inclusive bounding box over every part. With no parts these stay 0, and contains still
     * returns false because the part loop is empty.
     */
    private int xMin, xMax;
    private int zMin, zMax;

    public Region(int pID, UUID powner, String pworld, List<RegionPart> pparts, short pflags){
        this.ID = pID;
        this.owner = powner;
        this.world = pworld;

        // The given list is stored as it is, so addPart appends to the caller's list.
        this.parts = pparts;
        this.flags = pflags;

        // Starts empty; players are added afterwards through addPlayer.
        this.players = new ArrayList<>();

        if(!parts.isEmpty())
            calcBoundaries();
    }

    public Region(int pID, UUID powner, String pworld, short pflags){
        this(pID, powner, pworld, new ArrayList<>(), pflags);
    }

    public void addPart(RegionPart p){
        this.parts.add(p);
        calcBoundaries();
    }

    public void addFlag(REGION_FLAG flag){
        // For example, PVP (ordinal 3) sets bit 1 << 3 = 8.
        this.flags |= (1 << flag.ordinal());
    }

    public void removeFlag(REGION_FLAG flag){
        this.flags &= ~(1 << flag.ordinal());
    }

    public boolean getFlag(REGION_FLAG flag){
        return (this.flags & (1 << flag.ordinal())) != 0;
    }

    public int getFlags(){
        return this.flags;
    }

    public enum REGION_FLAG {
        ALLOW_BUILD,
        PLAYER_ENTRY,
        MOB_SPAWNING,
        PVP,
        MOB_GRIEFING,
        LIQUID_FLOW;

        /**
         * Holds the same value as 1 << ordinal, which the flag methods compute directly.
         */
        private final short b;
        REGION_FLAG(){
            b = (short) Math.pow(2, this.ordinal());
        }

        public short getBit(){
            return this.b;
        }
    }

    public void destroy(){
        for(RegionPart rp : this.parts) {
            rp.destroy();
            rp = null;
        }

        this.parts.clear();
        this.parts = null;

        this.owner = null;
        this.flags = 0;
    }

    public void addPlayer(UUID player){
        this.players.add(player);
    }

    public boolean hasPlayer(UUID player){
        return this.players.contains(player);
    }

    public UUID getOwner(){
        return this.owner;
    }

    public UUID setOwner(UUID owner){
        return (this.owner = owner);
    }

    public String getWorld(){
        return this.world;
    }

    public int getID(){
        return this.ID;
    }

    public boolean isAllowedToBuild(UUID player){
        // The owner can always build. With ALLOW_BUILD set anyone can, and otherwise only added
        // players can.
        if(owner.equals(player) || this.getFlag(REGION_FLAG.ALLOW_BUILD))
            return true;

        return players.contains(player);
    }

    /**
     * The cheap box test runs first, and the parts are checked only inside it. Y is ignored.
     */
    public boolean contains(Location loc){
        if((this.xMin <= loc.getBlockX() && loc.getBlockX() <= this.xMax) &&
           (this.zMin <= loc.getBlockZ() && loc.getBlockZ() <= this.zMax)) {

            for (RegionPart rp : this.parts)
                if (rp.contains(loc))
                    return true;
        }

        return false;
    }

    /**
     * A block counts when its x equals either x edge and its z equals either z edge of any part.
     * Indices follow the layout noted in calcBoundaries.
     */
    public boolean isCornerTorch(Block b) {
        int x = b.getX();
        int z = b.getZ();

        for (RegionPart rp : this.parts)
            if ((rp.getLocs()[0] == x || rp.getLocs()[1] == x) && (rp.getLocs()[2] == z || rp.getLocs()[3] == z))
                return true;

        return false;
    }

    public List<Location> getCorners(World w){
        List<Location> corners = new ArrayList<>();

        for(RegionPart rp : this.parts){
            // Four corners per part, at y 0. Corners shared by touching parts appear more than
            // once.
            corners.add(new Location(w, rp.getLocs()[0], 0, rp.getLocs()[2]));
            corners.add(new Location(w, rp.getLocs()[0], 0, rp.getLocs()[3]));
            corners.add(new Location(w, rp.getLocs()[1], 0, rp.getLocs()[2]));
            corners.add(new Location(w, rp.getLocs()[1], 0, rp.getLocs()[3]));
        }

        return corners;
    }

    public List<Point> getCornerPoints(){
        List<Point> corners = new ArrayList<>();

        for(RegionPart rp : this.parts){
            corners.add(new Point(rp.getLocs()[0], rp.getLocs()[2]));
            corners.add(new Point(rp.getLocs()[0], rp.getLocs()[3]));
            corners.add(new Point(rp.getLocs()[1], rp.getLocs()[2]));
            corners.add(new Point(rp.getLocs()[1], rp.getLocs()[3]));
        }

        return corners;
    }

    private void calcBoundaries(){
        // Seeded from the first part so min and max compare against real values. This needs at
        // least one part, which the constructor and addPart guarantee before calling.
        int[] locs = this.parts.get(0).getLocs();
        this.xMin = locs[0]; this.xMax = locs[1];
        this.zMin = locs[2]; this.zMax = locs[3];
        for(RegionPart rp : this.parts){
            locs = rp.getLocs();

            /* 0 => X1  | 1 => X2
             * 2 => Z1  | 3 => Z2
             */

            this.xMin = Math.min(this.xMin, Math.min(locs[0], locs[1]));
            this.xMax = Math.max(this.xMax, Math.max(locs[0], locs[1]));

            this.zMin = Math.min(this.zMin, Math.min(locs[2], locs[3]));
            this.zMax = Math.max(this.zMax, Math.max(locs[2], locs[3]));
        }
    }

    /**
     * Removes only the first matching entry; addPlayer does not reject duplicates.
     */
    public void removePlayer(UUID player) {
        this.players.remove(player);
    }
}
