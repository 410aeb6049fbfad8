// Part of the stand-in for the Google Maps SDK (play-services-maps, not served here): the plain view a
// SupportMapFragment shows. It draws no tiles; after its first layout the map is ready, after its
// first layout with a size it has loaded, a short touch is a tap, and a drag moves the camera while scroll gestures are on.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

final class MapSurface extends FrameLayout {
    GoogleMap map;
    /** Runs after the first layout: the map is then ready for its SupportMapFragment's callbacks. */
    Runnable onFirstLayout;
    boolean laidOut;
    boolean loaded;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xffe5e3df);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            if (onFirstLayout != null) onFirstLayout.run();
        }
        if (!loaded && getWidth() > 0 && getHeight() > 0) {
            loaded = true;
            map.onLoaded();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.onDragStarted();
                }
                if (dragging) map.onDrag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) map.onDragEnded();
                else map.onTap(x, y);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.onDragEnded();
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
