/*
 * Binds the date and time picker sheet: two NumberPickers, a done button and a title, plus a
 * guideline that bind requires to be present. Unlike the card bindings, the root is kept as a
 * plain View, so bind accepts a root of any class and never casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.toyotaconnected.share.R;
import androidx.viewbinding.ViewBindings;

public final class DateTimePickerDialogBinding {
  private final View rootView;

  public final NumberPicker datePicker;

  public final TextView doneButton;

  public final NumberPicker timePicker;

  public final TextView title;

  private DateTimePickerDialogBinding(View rootView, NumberPicker datePicker,
      TextView doneButton, Guideline guideline,
      NumberPicker timePicker, TextView title) {
    this.rootView = rootView;
    this.title = title;
    this.datePicker = datePicker;
    this.doneButton = doneButton;
    this.timePicker = timePicker;
  }

  /**
   * Returns the root exactly as it was passed to bind, of whatever View subclass the layout uses.
   */
  public View getRoot() {
    return rootView;
  }

  /** The day and time picker sheet's own layout, with a title over the pickers. */
  public static DateTimePickerDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.date_time_picker_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DateTimePickerDialogBinding bind(View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    // The order here, datePicker first and title last, decides which id is reported when more than
    // one child is missing.
    missingId: {
      id = R.id.datePicker;
      NumberPicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // This guideline id comes from a library's R class rather than the app's; the layout must
      // still use that id or bind throws with its name.
      id = com.stripe.android.R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.timePicker;
      NumberPicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // With the root left uncast, this call cannot fail once all five lookups have returned
      // non-null.
      return new DateTimePickerDialogBinding(rootView, datePicker, doneButton, guideline,
          timePicker, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
