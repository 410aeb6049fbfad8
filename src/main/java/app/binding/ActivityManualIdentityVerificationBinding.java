/*
 * Turns the manual identity verification layout into an object with typed references to its views,
 * and requires a frame container and a header card view under a ConstraintLayout root. Both
 * inflate overloads build the view tree detached, add it to a parent when asked, then pass it to
 * bind. bind looks up each required child in a fixed order and throws on the first one it cannot
 * find. Callers then use registrationHeaderCard and getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.RegistrationHeaderCardView;
import com.stripe.android.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityManualIdentityVerificationBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RegistrationHeaderCardView registrationHeaderCard;

  private ActivityManualIdentityVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull RegistrationHeaderCardView registrationHeaderCard) {
    this.rootView = rootView;
    this.registrationHeaderCard = registrationHeaderCard;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualIdentityVerificationBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so a missing view can be reported by its resource name.
    int id;
    // A failed lookup breaks out of this labeled block, and the code after the block is where a
    // missing view gets reported. A successful bind always returns from inside the block.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = com.toyotaconnected.share.R.id.registrationHeaderCard;
      RegistrationHeaderCardView registrationHeaderCard =
          (RegistrationHeaderCardView) ViewBindings.findChildViewById(rootView, id);
      if (registrationHeaderCard == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. Any other root type fails
      // here with ClassCastException instead of the missing-view error.
      return new ActivityManualIdentityVerificationBinding((ConstraintLayout) rootView,
          fragmentContainer, registrationHeaderCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityManualIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualIdentityVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(
        com.toyotaconnected.share.R.layout.activity_manual_identity_verification, parent, false);
    if (attachToParent) {
      // parent is nullable in this overload, so passing attachToParent true with a null parent
      // throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }
}
