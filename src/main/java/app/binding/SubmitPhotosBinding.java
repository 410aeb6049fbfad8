/*
 * Binds the photo submission screen, a ConstraintLayout holding a submit button and a success text
 * container. inflate creates the layout, and bind finds both views by id. The button is kept as a
 * field and the root is exposed through getRootView. A missing id ends in a NullPointerException
 * with its name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class SubmitPhotosBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DebouncingButton submitButton;

  private SubmitPhotosBinding(@NonNull ConstraintLayout rootView,
      @NonNull DebouncingButton submitButton, @NonNull LinearLayout successTextContainer) {
    this.rootView = rootView;
    this.submitButton = submitButton;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SubmitPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets this layout's root. attachToParent then adds it to the
    // parent by hand.
    View root = inflater.inflate(R.layout.fragment_submit_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubmitPhotosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The success container must be found too, so both ids are required before the wrapper is
    // built.
    missingId: {
      id = R.id.submitButton;
      DebouncingButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.successTextContainer;
      LinearLayout successTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (successTextContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SubmitPhotosBinding((ConstraintLayout) rootView, submitButton,
          successTextContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
