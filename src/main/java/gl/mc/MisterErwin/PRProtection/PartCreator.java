/*
 * Turns marker locations into rectangular parts on the X-Z plane. A first pass records, for each
 * mark, which axis directions hold another mark on the same row or column. A second pass starts at
 * each mark not yet used. It takes the farthest mark along the first open direction, then from
 * there the farthest mark at a right angle. It builds a rectangle with the start mark and that
 * third mark as opposite corners. Marks used in a rectangle are flagged as evaluated, so they
 * cannot start another one. Y only matters when looking up the fourth corner.
 */
package gl.mc.MisterErwin.PRProtection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;

public class PartCreator {

    /**
     * Per-mark flag bits:
     * 00000001 = another mark in +X
     * 00000010 = another mark in -X
     * 00000100 = another mark in +Z
     * 00001000 = another mark in -Z
     * 00010000 = Evaluated
     */
    public static List<RegionPart> createParts(Location[] marks){
        // Kept parallel to marks, one bit set per the layout described above.
        int[] flags = new int[marks.length];

        // Collect the directions in which each mark has neighbours
        int dirFlag;
        for(int i = 0; i < marks.length; i++){
            for(int j = i + 1; j < marks.length; j++){
                // Each pair is checked once, and the second mark gets the opposite bit. For
                // example, i at (0,0) and j at (5,0) gives i bit 1 (+X) and j bit 2 (-X). A
                // diagonal pair yields 0 and sets nothing.
                dirFlag = getDirFlag(marks[i], marks[j]);
                flags[i] |= dirFlag;
                flags[j] |= invertFlagonAxis(dirFlag);
            }
        }

        List<int[]> sregions = new ArrayList<>();
        List<int[]> regions = new ArrayList<>();
        int dir, oi, ooi;
        for(int i = 0; i < marks.length; i++){
            // A mark already used as a corner cannot start a new part.
            if(isBitwiseIn(flags[i], 16)) continue;

            oi  = -1;

            // Directions are tried in the order +X, -X, +Z, -Z, and the first one that yields a
            // mark wins.
            dir = 1;
            if(isBitwiseIn(flags[i], 1))
                oi = getLocinDir(i, marks, dir);

            // try 2
            if(oi == -1 && isBitwiseIn(flags[i], 2)) {
                dir = 2;
                oi = getLocinDir(i, marks, dir);
            }

            // try 4
            if(oi == -1 && isBitwiseIn(flags[i], 4)) {
                dir = 4;
                oi = getLocinDir(i, marks, dir);
            }

            // try 8
            if(oi == -1 && isBitwiseIn(flags[i], 8)) {
                dir = 8;
                oi = getLocinDir(i, marks, dir);
            }

            if(oi == -1) continue;
            // Turns onto the other axis at oi, trying the positive direction first and then the
            // negative one.
            ooi = getLocinDir(oi, marks, ninetyFlag(dir, true));

            if(ooi == -1)
                ooi = getLocinDir(oi, marks, ninetyFlag(dir, false));

            if(ooi == -1) continue;

            // The fourth corner shares x with the mark that differs from it only in z, and vice
            // versa. For example, i (0,0), oi (5,0) and ooi (5,7) give a fourth corner at (0,7).
            int x4 = -1, z4 = -1, y4 = -1;

            if(dir == 1 || dir == 2){
                // diff x level
                x4 = marks[i].getBlockX();
                z4 = marks[ooi].getBlockZ();
                y4 = marks[i].getBlockY();
            }else{
                // diff z level
                x4 = marks[ooi].getBlockX();
                z4 = marks[i].getBlockZ();
                y4 = marks[i].getBlockY();
            }

            int i4 = -1;
            if(y4 != -1) {
                // The fourth corner is looked up at the start mark's height. If no mark sits
                // there, i4 stays -1 and the part is still built.
                Location fourth = marks[i].getWorld().getBlockAt(x4, y4, z4).getLocation();
                i4 = isInArray(marks, fourth);
            }

            int[] key = new int[] {i, oi, ooi, i4};
            if(regions.contains(key)) continue;

            int[] sortedKey = key.clone();
            Arrays.sort(sortedKey);
            if(sregions.contains(sortedKey))
                continue;

            regions.add(key);
            sregions.add(sortedKey);

            // Every corner found is marked evaluated. The fourth one is included only when it
            // exists.
            flags[i] |= 16;
            flags[oi] |= 16;
            flags[ooi] |= 16;
            if(i4 != -1) flags[i4] |= 16;
        }

        sregions.clear();
        sregions = null;

        List<RegionPart> ret = new ArrayList<>();

        // Built from opposite corners, start (e[0]) and third (e[2]). For example, (0,0) and (5,7)
        // give RegionPart(0, 5, 0, 7). The x or z pair may come in descending order.
        for(int[] e : regions)
            ret.add(newRegionPart(marks[e[0]], marks[e[2]]));

        regions.clear();
        regions = null;

        return ret;
    }

    private static RegionPart newRegionPart(Location first, Location second){
        return new RegionPart(first.getBlockX(), second.getBlockX(), first.getBlockZ(), second.getBlockZ());
    }

    private static int isInArray(Location[] all, Location needle){
        for(int i = 0; i < all.length; i++)
            if(all[i].equals(needle))
                return i;

        return -1;
    }

    /**
     * Maps an X direction to a Z direction and the reverse. true gives the positive one (4 or 1),
     * and false gives the negative one (8 or 2).
     */
    private static int ninetyFlag(int f, boolean clockwise){
        if(f != 1 && f != 2) // z-axis
            return (clockwise ? 1 : 2);
        else                // x-axis
            return (clockwise ? 4 : 8);
    }

    // The farthest other mark in dir
    private static int getLocinDir(int cur, Location[] all, int dir){
        // Stays -1 when no other mark lies exactly in dir.
        int farthest = -1;
        for(int i = 0; i < all.length; i++){
            if(i != cur && getDirFlag(all[cur], all[i]) == dir){
                // Marks in between on the same line don't cut the part short
                if(farthest == -1 || distance(all[cur], all[i]) > distance(all[cur], all[farthest]))
                    farthest = i;
            }
        }

        return farthest;
    }

    private static int distance(Location first, Location second){
        // Manhattan distance in X-Z. Candidates share a row or column, so it equals the straight
        // gap between them.
        return Math.abs(first.getBlockX() - second.getBlockX()) + Math.abs(first.getBlockZ() - second.getBlockZ());
    }

    /**
     * Same z means along X, checked first. Otherwise same x means along Z. Any other pair is
     * diagonal and gets 0. Two identical marks count as along X and give 2.
     */
    private static int getDirFlag(Location first, Location second){
        if(isAlongX(first, second))
            return (first.getBlockX() < second.getBlockX() ? 1 : 2);
        else if(isAlongZ(first, second))
            return (first.getBlockZ() < second.getBlockZ() ? 4 : 8);
        else
            return 0;
    }

    /**
     * 0 and any other value come back unchanged.
     */
    private static int invertFlagonAxis(int flag){
        if(flag == 1) return 2;
        else if(flag == 2) return 1;
        else if(flag == 4) return 8;
        else if(flag == 8) return 4;
        else return flag;
    }

    private static boolean isBitwiseIn(int all, int needle){
        return (all & needle) != 0;
    }

    private static boolean isAlongZ(Location first, Location second){
        return first.getBlockX() == second.getBlockX();
    }

    private static boolean isAlongX(Location first, Location second){
        return first.getBlockZ() == second.getBlockZ();
    }

}
