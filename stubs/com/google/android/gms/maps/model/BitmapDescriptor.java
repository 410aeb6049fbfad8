// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps, not served here): a marker
// image, held as a bitmap; null is the default pin.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Width and height in pixels, as the image is drawn on the map (the default pin is 26 x 42 dp). */
    int[] size(Context context) {
        if (bitmap != null) return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        float density = context.getResources().getDisplayMetrics().density;
        return new int[]{Math.round(26 * density), Math.round(42 * density)};
    }
}
