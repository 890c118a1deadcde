/*
 * An immutable integer point compared by value, so equal coordinates act as one key in hashed sets
 * and maps.
 */
package gl.mc.MisterErwin.PRProtection.util;

public class Point {
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
