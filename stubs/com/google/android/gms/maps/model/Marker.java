// Stand-in for the Google Maps SDK's Marker (play-services-maps, not served here): a pin the map keeps
// in memory; the map hit-tests taps against its icon and shows its info window.
package com.google.android.gms.maps.model;

/**
 * Holds a pin's position, texts, icon and visibility, and reports hiding and removal to the map
 * that owns it; its anchor is fixed at the icon's bottom centre, unlike the SDK's Marker, where
 * setAnchor moves it.
 */
public final class Marker {
    private final MapOverlayOwner owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    // The image's bottom centre stands on the position.
    private final float anchorU = 0.5f;
    private final float anchorV = 1.0f;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private float zIndex;
    private boolean visible;
    private Object tag;

    public Marker(MapOverlayOwner owner, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
    }

    /** Not in the SDK's API: the width and height in pixels of the image the map draws for this marker. */
    public int[] iconSize(android.content.Context context) {
        return icon.size(context);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
    }

    public float getInfoWindowAnchorU() {
        return infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return infoWindowAnchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) owner.hideInfoWindow(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (visible) owner.showInfoWindow(this);
    }

    public void remove() {
        owner.hideInfoWindow(this);
        owner.removeOverlay(this);
    }

    @Override
    public String toString() {
        return "Marker{" + position + " title=" + title + " visible=" + visible + "}";
    }
}
