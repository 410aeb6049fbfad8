/*
 * Binds the registration policy layout. inflate builds it and hands the root to bind, which
 * requires bottom_bottom_card, the continue button and top_card under a RelativeLayout root. Only
 * the continue button and the top card are kept as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class RegistrationPolicyBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DebouncingButton continueButton;

  @NonNull
  public final FrameLayout topCard;

  private RegistrationPolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomBottomCard, @NonNull DebouncingButton continueButton,
      @NonNull FrameLayout topCard) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.topCard = topCard;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the inflater returns the layout root; the optional attach follows.
    View root = inflater.inflate(R.layout.fragment_registration_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationPolicyBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // When several views are missing, the order of checks decides which id the error names: bottom
    // card, then continue button, then top card.
    missingId: {
      // Checked first even though the binding keeps no reference to it, so a layout without this
      // view makes every bind fail.
      id = R.id.bottom_bottom_card;
      FrameLayout bottomBottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomBottomCard == null) {
        break missingId;
      }

      // The button is typed as DebouncingButton, so a plain button under this id fails at this
      // assignment with ClassCastException, not with the missing-view error.
      id = R.id.registration_policy_continue_button;
      DebouncingButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.top_card;
      FrameLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here; bottomBottomCard is passed along but not assigned
      // by the constructor.
      return new RegistrationPolicyBinding((RelativeLayout) rootView, bottomBottomCard,
          continueButton, topCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
