/*
 * Binds the registration screen: a header card above a frame that holds the step being shown.
 * inflate builds the layout, and bind checks for both children by id. If either is absent, bind
 * fails with a NullPointerException naming the first one missing. The root must be a LinearLayout
 * for the final cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.RegistrationHeaderCardView;
import com.toyotaconnected.share.R;

/** Binds fragment_registration: the step header over the frame that shows the current step. */
public final class FragmentRegistrationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RegistrationHeaderCardView headerCard;

  @NonNull
  public final FrameLayout registrationFrame;

  private FragmentRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull RegistrationHeaderCardView headerCard, @NonNull FrameLayout registrationFrame) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.registrationFrame = registrationFrame;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that this layout's root reaches bind; attaching to the parent is done
    // afterward and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // The header card is looked up before the frame, so if both are missing the message names
    // registration_header_card.
    missingId: {
      id = R.id.registration_header_card;
      RegistrationHeaderCardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.registration_frame;
      FrameLayout registrationFrame = ViewBindings.findChildViewById(rootView, id);
      if (registrationFrame == null) {
        break missingId;
      }

      return new FragmentRegistrationBinding((LinearLayout) rootView, headerCard, registrationFrame);
    }
    // getResourceName maps the failing id to its package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
