// Stand-in for Dynmap: the plugin named dynmap, keeping its markers in memory instead of drawing a web map.
package org.dynmap;

import org.bukkit.plugin.java.JavaPlugin;
import org.dynmap.markers.MarkerAPI;

public class DynmapPlugin extends JavaPlugin implements DynmapAPI {
    private final MarkerAPI markerAPI = new MarkerAPI();

    @Override
    public String getName() {
        return "dynmap";
    }

    @Override
    public MarkerAPI getMarkerAPI() {
        return markerAPI;
    }
}
