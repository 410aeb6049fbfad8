/*
 * Copies BaseMapFragment's map dimensions, zoom levels and zoom speed from resources into its
 * fields.
 */
package com.lordedex.massiv.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class BaseMapFragment_ViewBinding implements Unbinder {

  @Deprecated
  public BaseMapFragment_ViewBinding(BaseMapFragment target, View source) {
    // Only the view's context is needed, so this form hands off to the Context constructor.
    this(target, source.getContext());
  }

  public BaseMapFragment_ViewBinding(BaseMapFragment target, Context context) {
    Resources res = context.getResources();
      // getDimensionPixelSize converts the dimension to whole pixels, rounding as it does so.
      target.mapBoundsPadding = res.getDimensionPixelSize(R.dimen.map_bounds_padding);
      target.mapBoundsMinimumBottomPadding = res.getDimensionPixelSize(R.dimen.map_bounds_minimum_bottom_padding);
      target.mapZoomLevel = Utils.getFloat(context, R.dimen.map_zoom_level);
      target.bookedMapZoomLevel = Utils.getFloat(context, R.dimen.booked_map_zoom_level);
      target.mapZoomSpeed = res.getInteger(R.integer.map_zoom_speed);
  }

  /**
   * There is nothing to clear: only resource values were copied, and no views or listeners are
   * held.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
