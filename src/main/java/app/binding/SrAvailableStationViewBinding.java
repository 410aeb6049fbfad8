/*
 * Binds a station row layout: a checkbox, a calendar launcher text, a no-match text, distance and
 * estimate texts, a station name and address text, and a start guideline. inflate builds the
 * layout and passes the root to bind. bind looks each child up by id and returns a binding only
 * when every one is found. Otherwise it throws with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class SrAvailableStationViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBoxVehicleStationType;

  /**
   * container is the root ConstraintLayout itself, so container and getRoot() refer to the same
   * view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView textviewDistance;

  @NonNull
  public final TextView textviewEstimate;

  @NonNull
  public final TextView textviewEstimateLabel;

  @NonNull
  public final TextView textviewStationNameAddress;

  private SrAvailableStationViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calendarViewLauncher, @NonNull CheckBox checkBoxVehicleStationType,
      @NonNull Guideline guidelineStart, @NonNull TextView noMatchText,
      @NonNull ConstraintLayout container, @NonNull TextView textviewDistance,
      @NonNull TextView textviewEstimate, @NonNull TextView textviewEstimateLabel,
      @NonNull TextView textviewStationNameAddress) {
    this.rootView = rootView;
    this.checkBoxVehicleStationType = checkBoxVehicleStationType;
    this.container = container;
    this.textviewDistance = textviewDistance;
    this.textviewEstimate = textviewEstimate;
    this.textviewEstimateLabel = textviewEstimateLabel;
    this.textviewStationNameAddress = textviewStationNameAddress;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SrAvailableStationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the returned view is its root and not parent. parent only
    // provides layout params, and attaching is a separate addView when attachToParent is true.
    View root = inflater.inflate(R.layout.sr_available_station_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SrAvailableStationViewBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    // The first failing lookup breaks out with id set to that view's id. For instance, a missing
    // no_match_text stops bind before any textview_ id is checked.
    missingId: {
      id = R.id.calendar_view_launcher;
      TextView calendarViewLauncher = ViewBindings.findChildViewById(rootView, id);
      if (calendarViewLauncher == null) {
        break missingId;
      }

      id = R.id.check_box_vehicle_station_type;
      CheckBox checkBoxVehicleStationType = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxVehicleStationType == null) {
        break missingId;
      }

      // Guideline is a ConstraintLayout helper view, so it is found by id like any other child and
      // must exist in the layout for bind to succeed.
      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.no_match_text;
      TextView noMatchText = ViewBindings.findChildViewById(rootView, id);
      if (noMatchText == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, so there is no null check; the cast throws if the
      // layout root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.textview_distance;
      TextView textviewDistance = ViewBindings.findChildViewById(rootView, id);
      if (textviewDistance == null) {
        break missingId;
      }

      id = R.id.textview_estimate;
      TextView textviewEstimate = ViewBindings.findChildViewById(rootView, id);
      if (textviewEstimate == null) {
        break missingId;
      }

      id = R.id.textview_estimate_label;
      TextView textviewEstimateLabel = ViewBindings.findChildViewById(rootView, id);
      if (textviewEstimateLabel == null) {
        break missingId;
      }

      id = R.id.textview_station_name_address;
      TextView textviewStationNameAddress = ViewBindings.findChildViewById(rootView, id);
      if (textviewStationNameAddress == null) {
        break missingId;
      }

      return new SrAvailableStationViewBinding((ConstraintLayout) rootView, calendarViewLauncher,
          checkBoxVehicleStationType, guidelineStart, noMatchText, container, textviewDistance,
          textviewEstimate, textviewEstimateLabel, textviewStationNameAddress);
    }
    // Resource names come back as package:type/entry, so the exception text shows the id as it is
    // named in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
