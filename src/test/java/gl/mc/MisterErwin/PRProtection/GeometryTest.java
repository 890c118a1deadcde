/*
 * Checks the region geometry without a server: a test builds a Region from PartCreator's parts for
 * a ring of marks and compares Region.contains with the intended shape on every block column of a
 * grid. A second test feeds GrahamScan points with repeats, edge points and an inner point.
 */
package gl.mc.MisterErwin.PRProtection;

import static org.junit.jupiter.api.Assertions.*;

import gl.mc.MisterErwin.PRProtection.util.GrahamScan;
import gl.mc.MisterErwin.PRProtection.util.Point;

import java.util.List;
import java.util.UUID;
import java.util.function.BiPredicate;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class GeometryTest {
    World w = new World("world");

    // The region that PartCreator makes of marks at these x, z
    Region region(int... xz) {
        // Each pair of ints is one mark's x and z. The marks are placed at y 66, the torch height
        // of a tower.
        Location[] marks = new Location[xz.length / 2];
        for (int i = 0; i < marks.length; i++)
            marks[i] = new Location(w, xz[2 * i], 66, xz[2 * i + 1]);
        return new Region(1, UUID.randomUUID(), "world", PartCreator.createParts(marks), (short) 0);
    }

    /**
     * The grid runs from -2 to 14 on both axes, two blocks past every tested shape, so any cover
     * outside the border fails as well. The contains check is made at y 64, a height different
     * from the marks, and the failure message names the x, z pair.
     */
    void assertCovers(Region r, BiPredicate<Integer, Integer> inside) {
        for (int x = -2; x <= 14; x++)
            for (int z = -2; z <= 14; z++)
                assertEquals(inside.test(x, z), r.contains(new Location(w, x, 64, z)), x + ", " + z);
    }

    @Test
    void selectionIsCoveredByItsParts() {
        // An L shape: the 10 x 10 square without its upper right quarter, where x and z are both
        // above 5.
        assertCovers(region(0, 0, 10, 0, 10, 5, 5, 5, 5, 10, 0, 10), (x, z) -> x >= 0 && z >= 0 && x <= 10 && z <= 10 && (x <= 5 || z <= 5));
        // a rectangle with a mark on two sides, and an L with a mark on its long side
        assertCovers(region(4, 0, 12, 0, 12, 12, 0, 12, 0, 8, 0, 0), (x, z) -> x >= 0 && z >= 0 && x <= 12 && z <= 12);
        // The first mark (0, 12) is not the lowest one, and (4, 0) lies on the lower edge, so the
        // ring starts mid-edge and carries an extra point.
        assertCovers(region(0, 12, 0, 0, 4, 0, 12, 0, 12, 6, 6, 6, 6, 12), (x, z) -> x >= 0 && z >= 0 && x <= 12 && z <= 12 && (x <= 6 || z <= 6));
    }

    @Test
    void convexHullDropsRepeatsAndEdgePoints() {
        // (10, 10) is given twice, (5, 0) and (0, 5) lie on edges and (4, 6) is inside. Only the
        // four corners remain, starting at the lowest y with the lowest x and going
        // counter-clockwise.
        List<Point> hull = GrahamScan.getConvexHull(List.of(new Point(10, 10), new Point(0, 0), new Point(5, 0), new Point(10, 0),
                new Point(10, 10), new Point(0, 5), new Point(4, 6), new Point(0, 10)));
        assertEquals(List.of(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10)), hull);
    }
}
