/*
 * Binds an inflated schedule-options view: a RelativeLayout with an icon, two LinearLayout
 * sections and cancel and schedule texts. bind requires all five children. It exposes only the
 * icon, the layout_od section and the root, so the schedule section and both texts are checks on
 * the layout rather than handles for callers. The class has no inflate method, so the caller
 * supplies the inflated view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ScheduleOptionsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView odSwitchIcon;

  @NonNull
  public final LinearLayout odLayout;

  /**
   * scheduleLayout, cancelText and scheduleText are passed in from bind but not stored.
   */
  private ScheduleOptionsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView odSwitchIcon,
      @NonNull LinearLayout odLayout, @NonNull LinearLayout scheduleLayout,
      @NonNull TextView cancelText, @NonNull TextView scheduleText) {
    this.rootView = rootView;
    this.odSwitchIcon = odSwitchIcon;
    this.odLayout = odLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleOptionsBinding bind(@NonNull View rootView) {
    // Lookups run in the order iv_od_switch_sr_preferred, layout_od, layout_schedule, tv_cancel,
    // tv_schedule; the first missing one stops the block, and its ID is left in id.
    int id;
    missingId: {
      id = R.id.iv_od_switch_sr_preferred;
      ImageView odSwitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (odSwitchIcon == null) {
        break missingId;
      }

      id = R.id.layout_od;
      LinearLayout odLayout = ViewBindings.findChildViewById(rootView, id);
      if (odLayout == null) {
        break missingId;
      }

      id = R.id.layout_schedule;
      LinearLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tv_schedule;
      TextView scheduleText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleText == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout; the cast throws ClassCastException otherwise.
      return new ScheduleOptionsBinding((RelativeLayout) rootView, odSwitchIcon, odLayout,
          scheduleLayout, cancelText, scheduleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
