// Part of the stand-in for the Google Maps SDK (play-services-maps, not served here): what a marker,
// polygon or polyline asks of the map that drew it. The SDK keeps this link internal.
package com.google.android.gms.maps.model;

public interface MapOverlayOwner {
    void removeOverlay(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);
}
