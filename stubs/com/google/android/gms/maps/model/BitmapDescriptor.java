// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps, not served here): a marker
// image, held as a bitmap or a drawable resource; null for both is the default pin.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Width and height in pixels, as the image is drawn on the map (the default pin is 26 x 42 dp). */
    int[] size(Context context) {
        if (bitmap != null) return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        if (resourceId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            if (drawable != null && drawable.getIntrinsicWidth() > 0) {
                return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
            }
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new int[]{Math.round(26 * density), Math.round(42 * density)};
    }
}
