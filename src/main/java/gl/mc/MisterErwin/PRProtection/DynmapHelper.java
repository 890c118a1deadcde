/*
 * Mirrors regions as dynmap area markers, but only if the dynmap plugin was found in onEnable;
 * every other method does nothing while markerSet is null. Markers are keyed "region_" plus the
 * region ID, so adding and deleting must agree on that ID. onDisable removes the whole marker set.
 */
package gl.mc.MisterErwin.PRProtection;

import gl.mc.MisterErwin.PRProtection.util.GrahamScan;
import gl.mc.MisterErwin.PRProtection.util.Point;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.dynmap.DynmapAPI;
import org.dynmap.markers.AreaMarker;
import org.dynmap.markers.MarkerSet;

public class DynmapHelper {
    private DynmapAPI dynmapAPI;
    private MarkerSet markerSet;
    private static final String markerSetID = "prprotection.regions";

    void onEnable(){
        this.dynmapAPI =  (DynmapAPI) Bukkit.getServer().getPluginManager().getPlugin("dynmap");
        if(this.dynmapAPI != null) {
            System.out.println("[PRP] Hooking into dynmap");
            // An existing set with this ID is reused, and is created only when dynmap has none.
            this.markerSet = dynmapAPI.getMarkerAPI().getMarkerSet(markerSetID);
            if(this.markerSet == null) {
                this.markerSet = this.dynmapAPI.getMarkerAPI().createMarkerSet(markerSetID, "Regions", null, false);
            }
        } else {
            System.out.println("[PRP] Failed to find dynmap");
        }
    }

    void onDisable() {
        if(this.markerSet != null){
            // The plugin reference is cleared only here, so it stays set if dynmap was found but
            // no marker set exists.
            this.markerSet.deleteMarkerSet();
            this.markerSet = null;
            this.dynmapAPI = null;
        }
    }

    void deleteRegionMarker(Region r) {
        if(this.markerSet != null) {
            AreaMarker found = null;
            // Linear scan over all area markers; only the first one with the matching ID is
            // deleted.
            for (AreaMarker am : markerSet.getAreaMarkers()) {
                if (am.getMarkerID().equals("region_" + r.getID())) {
                    found = am;
                    break;
                }
            }
            if (found != null) {
                found.deleteMarker();
            }
        }
    }

    void addRegionMarker(Region region, World w) {
        if(this.markerSet != null) {
            // The LinkedHashSet drops repeated corner points while keeping their order, and the
            // convex hull then gives the outline polygon.
            List<Point> corners = GrahamScan.getConvexHull(new ArrayList<>(new LinkedHashSet<>(region.getCornerPoints())));
            double[] x = new double[corners.size()];
            double[] z = new double[corners.size()];

            int i = 0;
            for (Point l : corners) {
                x[i] = l.x;
                // Point.y holds the world Z coordinate.
                z[i] = l.y;
                i++;
            }
            AreaMarker am = this.markerSet.createAreaMarker("region_" + region.getID(), Bukkit.getOfflinePlayer(region.getOwner()).getName(),
                    false, w.getName(), x, z, false);
            am.setDescription(Bukkit.getOfflinePlayer(region.getOwner()).getName() + "'s Region");
        }
    }
}
