// Stand-in for the Google Maps SDK's Polyline (play-services-maps, not served here): a line the map
// keeps in memory.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final MapOverlayOwner owner;
    private final List<LatLng> points;

    public Polyline(MapOverlayOwner owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.removeOverlay(this);
    }
}
