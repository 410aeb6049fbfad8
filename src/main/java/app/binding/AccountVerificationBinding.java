/*
 * Wraps the inflated account-verification layout, whose root must be a RelativeLayout, and exposes
 * its top card frame. Callers either use inflate, which creates the layout and hands it to bind,
 * or call bind on a view they already have. bind resolves the child by id and fails at once if it
 * is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class AccountVerificationBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout topCard;

  private AccountVerificationBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout topCard) {
    this.rootView = rootView;
    this.topCard = topCard;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout parameters and the call
    // returns the layout's own root. Attaching happens below, and that step needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registration_account_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountVerificationBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and reaches the throw with id still
    // holding the lookup that failed.
    missingId: {
      id = R.id.top_card;
      FrameLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      return new AccountVerificationBinding((RelativeLayout) rootView, topCard);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message names the
    // missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
