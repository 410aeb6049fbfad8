// Stand-in for the Google Maps SDK's Polygon (play-services-maps, not served here): an area the map
// keeps in memory; a tap inside a clickable one reaches the map's polygon click listener.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final MapOverlayOwner owner;
    private final List<LatLng> points;
    private final float zIndex;
    private final boolean clickable;
    private int fillColor;
    private boolean visible = true;

    public Polygon(MapOverlayOwner owner, PolygonOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        zIndex = options.getZIndex();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void remove() {
        owner.removeOverlay(this);
    }
}
