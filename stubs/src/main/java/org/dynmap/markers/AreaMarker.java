// Stand-in for Dynmap: an area on the map, a polygon of corners in a world.
package org.dynmap.markers;

public class AreaMarker {
    private final MarkerSet set;
    private final String id;
    public final String label, world;
    public final double[] x, z;

    AreaMarker(MarkerSet set, String id, String label, String world, double[] x, double[] z) {
        this.set = set;
        this.id = id;
        this.label = label;
        this.world = world;
        this.x = x;
        this.z = z;
        StringBuilder corners = new StringBuilder();
        for (int i = 0; i < x.length; i++)
            corners.append(" (").append(x[i]).append(", ").append(z[i]).append(")");
        System.out.println("[dynmap] area marker " + id + " '" + label + "' in " + world + ":" + corners);
    }

    public String getMarkerID() {
        return id;
    }

    /**
     * The description is only printed and never stored, unlike Dynmap, where it can be read back.
     */
    public void setDescription(String description) {
        System.out.println("[dynmap] area marker " + id + " described as '" + description + "'");
    }

    public void deleteMarker() {
        set.markers.remove(id);
        System.out.println("[dynmap] area marker " + id + " deleted");
    }
}
