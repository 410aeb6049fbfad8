/*
 * Binds the full-screen vehicle timeline screen: a back button, station title and address, a
 * pager, a calendar list with spinner and date text, start and end time inputs, an error text, a
 * next button and a bottom text. bind checks nineteen child ids in order and throws on the first
 * that is absent, so the guidelines, the barrier, the two TextInputLayouts and two plain View ids
 * must exist even though the binding exposes only twelve children as fields. After all lookups
 * pass, the root is cast to ConstraintLayout and the private constructor stores the twelve fields
 * and the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class FullScreenVehicleTypeTimelineBinding {
  private final ConstraintLayout rootView;

  public final ImageView backButton;

  public final TextView bottomText;

  public final MaterialDebouncingButton nextButton;

  public final TextView calendarDateText;

  public final ProgressBar calendarSpinner;

  public final TextInputEditText endTimeInput;

  public final TextView errorText;

  public final RecyclerView calendarRecyclerView;

  public final TextInputEditText startTimeInput;

  public final TextView stationAddressText;

  public final TextView stationTitleText;

  public final ViewPager2 viewPager;

  /**
   * Parameters follow the lookup order in bind; several neighbours share a type, such as the two
   * TextInputEditTexts and the two Guidelines, so a swapped argument would still compile and bind
   * the wrong view.
   */
  private FullScreenVehicleTypeTimelineBinding(ConstraintLayout rootView,
      ImageView backButton, Barrier barrier, View bottomCalendarView,
      TextView bottomText, MaterialDebouncingButton nextButton,
      TextView calendarDateText, ProgressBar calendarSpinner,
      TextInputEditText endTimeInput, TextInputLayout endTimeLayout,
      TextView errorText, Guideline guideLeft, Guideline guideRight,
      RecyclerView calendarRecyclerView, TextInputEditText startTimeInput,
      TextInputLayout startTimeLayout, TextView stationAddressText,
      TextView stationTitleText, View topShadow,
      ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomText = bottomText;
    this.nextButton = nextButton;
    this.calendarDateText = calendarDateText;
    this.calendarSpinner = calendarSpinner;
    this.endTimeInput = endTimeInput;
    this.errorText = errorText;
    this.calendarRecyclerView = calendarRecyclerView;
    this.startTimeInput = startTimeInput;
    this.stationAddressText = stationAddressText;
    this.stationTitleText = stationTitleText;
    this.viewPager = viewPager;
  }

  /**
   * Returns the ConstraintLayout that bind cast and the constructor stored.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FullScreenVehicleTypeTimelineBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind gets this screen's own root; passing parent still lets
    // the inflater build layout parameters from it.
    View root = inflater.inflate(R.layout.full_screen_vehicle_type_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FullScreenVehicleTypeTimelineBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The barrier id is resolved through a library's R class; the layout has to use that same
      // id.
      id = com.stripe.android.R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_calendar_view;
      // Looked up as a plain View, so a view of any class under bottom_calendar_view passes this
      // check.
      View bottomCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (bottomCalendarView == null) {
        break missingId;
      }

      id = R.id.bottom_text;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.button_next;
      MaterialDebouncingButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.cal_date;
      TextView calendarDateText = ViewBindings.findChildViewById(rootView, id);
      if (calendarDateText == null) {
        break missingId;
      }

      id = R.id.calendar_spinner;
      ProgressBar calendarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (calendarSpinner == null) {
        break missingId;
      }

      id = R.id.end_time;
      // start_time and end_time are both TextInputEditText; if the layout swapped the two ids,
      // bind would still succeed and the fields would refer to the opposite inputs.
      TextInputEditText endTimeInput = ViewBindings.findChildViewById(rootView, id);
      if (endTimeInput == null) {
        break missingId;
      }

      id = R.id.end_time_layout;
      // The layout wrapping each time input is required too; a missing end_time_layout throws even
      // when end_time itself was found.
      TextInputLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLayout == null) {
        break missingId;
      }

      id = R.id.error_view;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.guideLeft;
      Guideline guideLeft = ViewBindings.findChildViewById(rootView, id);
      if (guideLeft == null) {
        break missingId;
      }

      id = R.id.guideRight;
      Guideline guideRight = ViewBindings.findChildViewById(rootView, id);
      if (guideRight == null) {
        break missingId;
      }

      id = R.id.recyclerViewCalendar;
      RecyclerView calendarRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (calendarRecyclerView == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextInputEditText startTimeInput = ViewBindings.findChildViewById(rootView, id);
      if (startTimeInput == null) {
        break missingId;
      }

      id = R.id.start_time_layout;
      TextInputLayout startTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLayout == null) {
        break missingId;
      }

      id = R.id.station_address;
      TextView stationAddressText = ViewBindings.findChildViewById(rootView, id);
      if (stationAddressText == null) {
        break missingId;
      }

      id = R.id.station_title;
      TextView stationTitleText = ViewBindings.findChildViewById(rootView, id);
      if (stationTitleText == null) {
        break missingId;
      }

      id = R.id.top_shadow;
      // Like bottom_calendar_view, top_shadow is matched as a plain View and only needs to exist.
      View topShadow = ViewBindings.findChildViewById(rootView, id);
      if (topShadow == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed; a root of another class then throws
      // ClassCastException instead of the missing-view error.
      return new FullScreenVehicleTypeTimelineBinding((ConstraintLayout) rootView, backButton,
          barrier, bottomCalendarView, bottomText, nextButton, calendarDateText, calendarSpinner,
          endTimeInput, endTimeLayout, errorText, guideLeft, guideRight, calendarRecyclerView,
          startTimeInput, startTimeLayout, stationAddressText, stationTitleText, topShadow,
          viewPager);
    }
    // For example, with guideRight absent, the block breaks right after guideLeft succeeds and the
    // message ends in id/guideRight, even if later ids such as viewpager are missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
