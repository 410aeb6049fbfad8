// Stand-in for the Google Maps SDK's GoogleMap (play-services-maps, not served here). It draws no
// tiles: it keeps markers, polygons, polylines, padding, settings and the camera in memory, moves the
// camera (animations end after their duration on the main looper), and turns taps and drags on its
// view into marker, info-window, polygon and map clicks and camera-move callbacks, as the SDK does.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapOverlayOwner;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /**
     * The zoom range is fixed here, whereas the SDK's own limits depend on the map type and the
     * place shown.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_ANIMATION_MS = 300;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapSurface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Overlays overlays = new Overlays();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapLoadedCallback mapLoadedCallback;

    private Marker infoWindowMarker;
    private View infoWindow;
    private Runnable animationEnd;
    private CancelableCallback animationCallback;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        surface.map = this;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.resolver.resolve(this);
        stopAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(next);
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /** The camera reaches the update's position after durationMs; a newer move or stopAnimation cancels it. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        CameraPosition next = update.resolver.resolve(this);
        stopAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        animationCallback = callback;
        // There are no in-between positions. The camera, and so getCameraPosition, keeps the old
        // position until the end, then jumps with a single onCameraMove call. The SDK moves the
        // camera smoothly and calls onCameraMove throughout the animation.
        animationEnd = () -> {
            animationEnd = null;
            animationCallback = null;
            setCamera(next);
            if (callback != null) callback.onFinish();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        };
        handler.postDelayed(animationEnd, durationMs);
    }

    public final void stopAnimation() {
        if (animationEnd == null) return;
        handler.removeCallbacks(animationEnd);
        CancelableCallback callback = animationCallback;
        animationEnd = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        int width = surface.getWidth();
        int height = surface.getHeight();
        int[] rect = {padding[0], padding[1], Math.max(padding[0], width - padding[2]), Math.max(padding[1], height - padding[3])};
        return new Projection(camera, rect, density());
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // This only stores the flag, so no location dot or button appears and no permission is
        // checked. The SDK throws SecurityException when no location permission has been granted.
        myLocationEnabled = enabled;
    }

    public final boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public final void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(overlays, options);
        markers.add(marker);
        return marker;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(overlays, options);
        polygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(overlays, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Not in the SDK's API: the markers on the map now (visible or not), oldest first, for tests to read. */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Not in the SDK's API: the polylines on the map now, oldest first, for tests to read. */
    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Called once, after the map's view has first been laid out (at once, posted, if it already has). */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // The SDK fires this callback only once the map has finished rendering.
        mapLoadedCallback = callback;
        if (surface.loaded) onLoaded();
    }

    /** The map's view is gone with its fragment's: nothing the map posted runs any more. */
    void destroy() {
        mapLoadedCallback = null;
        handler.removeCallbacksAndMessages(null);
    }

    void onLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    CameraPosition fitBounds(LatLngBounds bounds, int boundsPadding) {
        int width = surface.getWidth();
        int height = surface.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double availableWidth = Math.max(1, width - padding[0] - padding[2] - 2 * boundsPadding);
        double availableHeight = Math.max(1, height - padding[1] - padding[3] - 2 * boundsPadding);
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
        if (spanX < 0) spanX += 1;
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double spanY = Projection.mercatorY(bounds.southwest.latitude) - north;
        double scale = Math.min(spanX > 0 ? availableWidth / spanX : Double.MAX_VALUE,
                spanY > 0 ? availableHeight / spanY : Double.MAX_VALUE);
        float zoom = (float) (Math.log(scale / Projection.worldSize(0, density())) / Math.log(2));
        LatLng center = new LatLng(Projection.latitude(north + spanY / 2), (west + spanX / 2) * 360 - 180);
        // The current tilt and bearing are kept, whereas the SDK's newLatLngBounds update gives a
        // bearing and tilt of 0.
        return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
    }

    private float density() {
        return surface.getResources().getDisplayMetrics().density;
    }

    private void setCamera(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
    }

    private void notifyMoveStarted(int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
    }

    void onDragStarted() {
        stopAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** Moves the camera so the map follows the finger by (dx, dy) pixels. */
    void onDrag(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreen(center.x - dx, center.y - dy);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    void onDragEnded() {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /** A tap that no info window took: the topmost marker under it, else a clickable polygon, else the map. */
    void onTap(float x, float y) {
        // Polylines never take taps here, whereas the SDK can report them through
        // setOnPolylineClickListener.
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // The SDK's default: open the marker's info window and centre the camera on it.
                marker.showInfoWindow();
                // This move goes through animateCamera, so it is reported as
                // REASON_DEVELOPER_ANIMATION. The SDK gives REASON_API_ANIMATION for the camera
                // move that follows a marker click.
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        LatLng latLng = getProjection().fromScreen(x, y);
        hideInfoWindow();
        Polygon polygon = null;
        for (Polygon candidate : polygons) {
            if (candidate.isVisible() && candidate.isClickable() && contains(candidate.getPoints(), latLng)
                    && (polygon == null || candidate.getZIndex() >= polygon.getZIndex())) {
                polygon = candidate;
            }
        }
        if (polygon != null) {
            if (polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
            return;
        }
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    /** Whether the point lies inside the outline (even-odd rule on latitude/longitude). */
    private static boolean contains(List<LatLng> outline, LatLng point) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            LatLng a = outline.get(i);
            LatLng b = outline.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            if (!marker.isVisible() || (hit != null && marker.getZIndex() < hit.getZIndex())) continue;
            int[] box = iconBox(projection, marker);
            if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) hit = marker;
        }
        return hit;
    }

    /** left, top, right, bottom of the marker's icon on screen. */
    private int[] iconBox(Projection projection, Marker marker) {
        Point point = projection.toScreenLocation(marker.getPosition());
        int[] size = marker.iconSize(surface.getContext());
        int left = Math.round(point.x - marker.getAnchorU() * size[0]);
        int top = Math.round(point.y - marker.getAnchorV() * size[1]);
        return new int[]{left, top, left + size[0], top + size[1]};
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View content = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (content == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) contents = defaultContents(marker);
            if (contents == null) return;
            FrameLayout frame = new FrameLayout(surface.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(detach(contents));
            content = frame;
        }
        // The adapter's view is shown live on top of the map, so later changes to it appear on
        // screen. The SDK draws the info window once as an image, so such changes do not show
        // there.
        InfoWindowFrame window = new InfoWindowFrame(surface.getContext());
        window.addView(detach(content));
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] box = iconBox(getProjection(), marker);
        float anchorX = box[0] + marker.getInfoWindowAnchorU() * (box[2] - box[0]);
        float anchorY = box[1] + marker.getInfoWindowAnchorV() * (box[3] - box[1]);
        // The window is placed only once, when shown, so later camera moves leave it where it is.
        // The SDK keeps the info window above its marker as the camera moves.
        window.setTranslationX(anchorX - window.getMeasuredWidth() / 2f);
        window.setTranslationY(anchorY - window.getMeasuredHeight());
        infoWindowMarker = marker;
        infoWindow = window;
    }

    private View defaultContents(Marker marker) {
        TextView text = new TextView(surface.getContext());
        text.setTextColor(Color.BLACK);
        text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
        return text;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) surface.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** The whole info window is one click target, as in the SDK; its child views get no touches. */
    private static final class InfoWindowFrame extends FrameLayout {
        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }

    private final class Overlays implements MapOverlayOwner {
        @Override
        public void removeOverlay(Object overlay) {
            markers.remove(overlay);
            polygons.remove(overlay);
            polylines.remove(overlay);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (markers.contains(marker)) GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) GoogleMap.this.hideInfoWindow();
        }
    }
}
