/*
 * A RecyclerView that slows horizontal flings by scaling their starting velocity before normal
 * fling handling runs. Vertical velocity passes through unchanged.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollHorizontalRecyclerView extends RecyclerView {

    public SmoothScrollHorizontalRecyclerView(Context context) {
        super(context);
    }

    public SmoothScrollHorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Dampen horizontal fling speed
        velocityX = (int) (velocityX * 0.6);
        // The int cast truncates toward zero, so 2000 px/s becomes 1200 and -1001 becomes -600.
        return super.fling(velocityX, velocityY);
    }

}
