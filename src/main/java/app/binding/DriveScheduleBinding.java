/*
 * Binds an inflated drive-schedule view made of an image, a switch layout and a text. The caller
 * supplies the view, and bind requires all three children to exist before it exposes them as final
 * fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class DriveScheduleBinding {
  @NonNull
  public final ImageView scheduleImage;

  @NonNull
  public final LinearLayout switchLayout;

  @NonNull
  public final TextView scheduleText;

  /**
   * The constructor accepts the ConstraintLayout root but stores only the three child views, so
   * this binding offers no getRoot.
   */
  private DriveScheduleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView scheduleImage,
      @NonNull LinearLayout switchLayout, @NonNull TextView scheduleText) {
    this.scheduleImage = scheduleImage;
    this.switchLayout = switchLayout;
    this.scheduleText = scheduleText;
  }

  @NonNull
  public static DriveScheduleBinding bind(@NonNull View rootView) {
    // The checks stop at the first missing ID, and id then holds that ID for the error message.
    int id;
    missingId: {
      id = R.id.image_schedule;
      ImageView scheduleImage = ViewBindings.findChildViewById(rootView, id);
      if (scheduleImage == null) {
        break missingId;
      }

      id = R.id.layout_switch_drive_schedule;
      LinearLayout switchLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout == null) {
        break missingId;
      }

      id = R.id.text_drive_schedule;
      TextView scheduleText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleText == null) {
        break missingId;
      }

      // The cast still requires rootView to be a ConstraintLayout even though the root is not
      // stored; any other type throws ClassCastException.
      return new DriveScheduleBinding((ConstraintLayout) rootView, scheduleImage, switchLayout,
          scheduleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
