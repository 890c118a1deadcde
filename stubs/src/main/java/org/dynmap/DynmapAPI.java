// Stand-in for Dynmap: what the Dynmap plugin offers other plugins.
package org.dynmap;

import org.dynmap.markers.MarkerAPI;

public interface DynmapAPI {
    MarkerAPI getMarkerAPI();
}
