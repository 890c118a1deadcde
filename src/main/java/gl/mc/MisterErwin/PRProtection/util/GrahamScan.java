package gl.mc.MisterErwin.PRProtection.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class GrahamScan {

    // > 0 when a -> b -> c turns counter-clockwise, 0 when they are in a line
    private static long cross(Point a, Point b, Point c) {
        return (long) (b.x - a.x) * (c.y - a.y) - (long) (b.y - a.y) * (c.x - a.x);
    }

    private static long distance(Point a, Point b) {
        return (long) (b.x - a.x) * (b.x - a.x) + (long) (b.y - a.y) * (b.y - a.y);
    }

    // The hull's points counter-clockwise from the lowest one, each once, points on an edge left out
    public static List<Point> getConvexHull(List<Point> points) {
        List<Point> sorted = new ArrayList<>(new LinkedHashSet<>(points));
        if (sorted.size() < 3)
            return sorted;

        Point low = Collections.min(sorted, Comparator.comparingInt((Point p) -> p.y).thenComparingInt(p -> p.x));
        sorted.sort((a, b) -> {
            long turn = cross(low, a, b);
            return turn != 0 ? (turn > 0 ? -1 : 1) : Long.compare(distance(low, a), distance(low, b));
        });

        List<Point> hull = new ArrayList<>();
        for (Point p : sorted) {
            while (hull.size() > 1 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0)
                hull.remove(hull.size() - 1);
            hull.add(p);
        }
        return hull;
    }
}
