/*
 * Fills MapFragment's mapBoundsPadding from resources; no views are bound.
 */
package com.lordedex.massiv.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.toyotaconnected.share.R;

public class MapFragment_ViewBinding implements Unbinder {

  @Deprecated
  public MapFragment_ViewBinding(MapFragment target, View source) {
    // Hands off to the Context constructor, because only a resource lookup is needed.
    this(target, source.getContext());
  }

  public MapFragment_ViewBinding(MapFragment target, Context context) {
    target.mapBoundsPadding = context.getResources().getDimensionPixelSize(R.dimen.map_bounds_padding);
  }

  /**
   * There is nothing to release, since only an int was copied.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
