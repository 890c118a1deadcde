// Stand-in for Dynmap: the marker sets, by ID.
package org.dynmap.markers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {
    final Map<String, MarkerSet> sets = new HashMap<>();

    public MarkerSet getMarkerSet(String id) {
        return sets.get(id);
    }

    /**
     * An existing set with this ID is replaced; Dynmap returns null instead.
     */
    public MarkerSet createMarkerSet(String id, String label, Set<?> icons, boolean persistent) {
        System.out.println("[dynmap] marker set " + id + " '" + label + "' created");
        MarkerSet set = new MarkerSet(this, id);
        sets.put(id, set);
        return set;
    }
}
