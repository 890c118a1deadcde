// Stand-in for Dynmap: a set of area markers, by ID.
package org.dynmap.markers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MarkerSet {
    private final MarkerAPI api;
    private final String id;
    final Map<String, AreaMarker> markers = new LinkedHashMap<>();

    MarkerSet(MarkerAPI api, String id) {
        this.api = api;
        this.id = id;
    }

    public Set<AreaMarker> getAreaMarkers() {
        return new HashSet<>(markers.values());
    }

    /**
     * A marker with an ID already in the set replaces the old one; Dynmap returns null instead,
     * and markup and persistent are ignored here.
     */
    public AreaMarker createAreaMarker(String id, String label, boolean markup, String world, double[] x, double[] z, boolean persistent) {
        AreaMarker marker = new AreaMarker(this, id, label, world, x, z);
        markers.put(id, marker);
        return marker;
    }

    public void deleteMarkerSet() {
        api.sets.remove(id);
        System.out.println("[dynmap] marker set " + id + " deleted");
    }
}
