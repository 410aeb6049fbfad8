/*
 * Binds the registration payment step layout. inflate creates it from its resource and optionally
 * adds it to a parent. bind then requires two FrameLayout cards, bottom_bottom_card and top_card,
 * beneath a RelativeLayout root. A missing card stops binding with a NullPointerException naming
 * its id.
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

import com.toyotaconnected.share.R;

public final class RegistrationPaymentStepBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Non-null on every instance, because bind constructs only after this card is found.
   */
  @NonNull
  public final FrameLayout bottomBottomCard;

  @NonNull
  public final FrameLayout topCard;

  private RegistrationPaymentStepBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomBottomCard, @NonNull FrameLayout topCard) {
    this.rootView = rootView;
    this.bottomBottomCard = bottomBottomCard;
    this.topCard = topCard;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationPaymentStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind needs the inflated root, not the parent, so the view is inflated detached and attached
    // separately below.
    View root = inflater.inflate(R.layout.fragment_registration_payment_step, parent, false);
    if (attachToParent) {
      // Dereferences parent, so passing true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationPaymentStepBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // bottom_bottom_card is checked first, so if both cards are missing the message names it
    // rather than top_card.
    missingId: {
      id = R.id.bottom_bottom_card;
      FrameLayout bottomBottomCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomBottomCard == null) {
        break missingId;
      }

      id = R.id.top_card;
      FrameLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout, and it runs only after both
      // cards were found.
      return new RegistrationPaymentStepBinding((RelativeLayout) rootView, bottomBottomCard,
          topCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
