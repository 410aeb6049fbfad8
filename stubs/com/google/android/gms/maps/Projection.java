// Stand-in for the Google Maps SDK's Projection (play-services-maps, not served here): converts
// between screen pixels and LatLng with the Web Mercator projection of the map's camera at the
// moment it was taken, 256 dp per world width at zoom 0, the camera target at the centre of the
// area inside the map's padding. Tilt and bearing are not drawn.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int[] rect;

    /** rect: left, top, right, bottom of the area inside the padding, in pixels. */
    Projection(CameraPosition camera, int[] rect, float density) {
        this.rect = rect;
        targetX = mercatorX(camera.target.longitude);
        targetY = mercatorY(camera.target.latitude);
        worldSize = worldSize(camera.zoom, density);
        centerX = (rect[0] + rect[2]) / 2.0;
        centerY = (rect[1] + rect[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - targetX;
        // The shorter way round the world, so points across the antimeridian stay near.
        dx = dx - Math.floor(dx + 0.5);
        double dy = mercatorY(location.latitude) - targetY;
        return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(rect[0], rect[3]);
        LatLng nearRight = fromScreen(rect[2], rect[3]);
        LatLng farLeft = fromScreen(rect[0], rect[1]);
        LatLng farRight = fromScreen(rect[2], rect[1]);
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude),
                new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    LatLng fromScreen(double x, double y) {
        double mx = targetX + (x - centerX) / worldSize;
        double my = Math.max(0, Math.min(1, targetY + (y - centerY) / worldSize));
        return new LatLng(latitude(my), mx * 360 - 180);
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
