/*
 * Binds CarsharingFragment's bottom sheet, map container, button layout and schedule views. Clicks
 * on the GPS icon and the schedule switch are routed to the fragment's onGpsClicked and
 * scheduleClicked. unbind clears every bound field and detaches both click listeners, and it can
 * run only once per binding.
 */
package com.lordedex.massiv.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class CarsharingFragment_ViewBinding implements Unbinder {
  private CarsharingFragment target;

  /**
   * These are kept apart from the fragment's fields, which unbind nulls before it reaches these
   * two.
   */
  private View gpsView;
  private View scheduleView;

  @UiThread
  public CarsharingFragment_ViewBinding(final CarsharingFragment target, View source) {
    this.target = target;

    target.carsharingBottomSheet = Utils.findRequiredViewAsType(source, R.id.carsharing_bottom_sheet, "field 'carsharingBottomSheet'", FrameLayout.class);
    View view;
    // One lookup serves both the field and the click method, and the cast checks that the view is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_gps, "field 'ivGps' and method 'onGpsClicked'");
    target.ivGps = Utils.castView(view, R.id.iv_gps, "field 'ivGps'", ImageView.class);
    gpsView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGpsClicked();
      }
    });
    // These two are stored as plain View, so no cast is made.
    target.carsharingMapContainer = Utils.findRequiredView(source, R.id.layout_carsharing_fragments_container, "field 'carsharingMapContainer'");
    target.layoutCarsharingButtons = Utils.findRequiredView(source, R.id.layout_carsharing_buttons, "field 'layoutCarsharingButtons'");
    view = Utils.findRequiredView(source, R.id.layout_switch_drive_schedule, "field 'layout_switch_drive_schedule' and method 'scheduleClicked'");
    target.layout_switch_drive_schedule = Utils.castView(view, R.id.layout_switch_drive_schedule, "field 'layout_switch_drive_schedule'", LinearLayout.class);
    scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleClicked();
      }
    });
    target.image_schedule = Utils.findRequiredViewAsType(source, R.id.image_schedule, "field 'image_schedule'", ImageView.class);
    target.text_drive_schedule = Utils.findRequiredViewAsType(source, R.id.text_drive_schedule, "field 'text_drive_schedule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarsharingFragment target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carsharingBottomSheet = null;
    target.ivGps = null;
    target.carsharingMapContainer = null;
    target.layoutCarsharingButtons = null;
    target.layout_switch_drive_schedule = null;
    target.image_schedule = null;
    target.text_drive_schedule = null;

    // The anonymous listeners hold the fragment, so removing them stops clicks from reaching it
    // after unbind.
    gpsView.setOnClickListener(null);
    gpsView = null;
    scheduleView.setOnClickListener(null);
    scheduleView = null;
  }
}
