package gl.mc.MisterErwin.PRProtection;

import static org.junit.jupiter.api.Assertions.*;

import gl.mc.MisterErwin.PRProtection.util.GrahamScan;
import gl.mc.MisterErwin.PRProtection.util.Point;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class GeometryTest {

    @Test
    void lShapedSelectionIsCoveredByItsParts() {
        World w = new World("world");
        int[][] l = {{0, 0}, {10, 0}, {10, 5}, {5, 5}, {5, 10}, {0, 10}};
        Location[] marks = new Location[l.length];
        for (int i = 0; i < l.length; i++)
            marks[i] = new Location(w, l[i][0], 66, l[i][1]);
        Region r = new Region(1, UUID.randomUUID(), "world", PartCreator.looak(marks), (short) 0);
        for (int x = -2; x <= 12; x++)
            for (int z = -2; z <= 12; z++)
                assertEquals(x >= 0 && z >= 0 && x <= 10 && z <= 10 && (x <= 5 || z <= 5), r.contains(new Location(w, x, 64, z)), x + ", " + z);
    }

    @Test
    void convexHullDropsRepeatsAndEdgePoints() {
        List<Point> hull = GrahamScan.getConvexHull(List.of(new Point(10, 10), new Point(0, 0), new Point(5, 0), new Point(10, 0),
                new Point(10, 10), new Point(0, 5), new Point(4, 6), new Point(0, 10)));
        assertEquals(List.of(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10)), hull);
    }
}
