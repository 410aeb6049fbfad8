/*
 * Binds one timeline calendar cell to its five child views. inflate creates the cell's layout and
 * passes it to bind, which finds each child by id and builds the binding only when all five exist.
 * Otherwise bind throws a NullPointerException naming the first missing id. The root is kept as a
 * plain View, so bind accepts any root type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

/** One cell of the timeline calendar: its time label, hour divider, background, block and note. */
public final class CalendarCellBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final View blockView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView timeLabel;

  private CalendarCellBinding(@NonNull View rootView, @NonNull View backgroundView,
      @NonNull View blockView, @NonNull View divider, @NonNull TextView subtitleView,
      @NonNull TextView timeLabel) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.blockView = blockView;
    this.divider = divider;
    this.subtitleView = subtitleView;
    this.timeLabel = timeLabel;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent carries no nullability annotation, but addView is called on it when attachToParent is
   * true, so callers that attach must pass one.
   */
  @NonNull
  public static CalendarCellBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the returned view the cell's root, which bind needs; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.calendar_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarCellBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it on the view that failed, e.g.
    // calendar_cell_divider if only the background and block were found.
    missingId: {
      id = R.id.calendar_cell_background;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }
      id = R.id.calendar_cell_block;
      View blockView = ViewBindings.findChildViewById(rootView, id);
      if (blockView == null) {
        break missingId;
      }
      id = R.id.calendar_cell_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      id = R.id.calendar_cell_subtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }
      id = R.id.calendar_cell_time;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }
      return new CalendarCellBinding(rootView, backgroundView, blockView, divider, subtitleView,
          timeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
