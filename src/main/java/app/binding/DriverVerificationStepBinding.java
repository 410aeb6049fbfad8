/*
 * Inflates or binds a driver-verification step layout: a RelativeLayout root with two FrameLayout
 * cards. inflate creates the layout detached and hands it to bind, which looks up both cards by
 * ID. A missing card ends in a NullPointerException naming its resource, so callers get either a
 * complete binding or an exception.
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

public final class DriverVerificationStepBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bottomTopCard;

  @NonNull
  public final FrameLayout topCard;

  private DriverVerificationStepBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bottomTopCard, @NonNull FrameLayout topCard) {
    this.rootView = rootView;
    this.bottomTopCard = bottomTopCard;
    this.topCard = topCard;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverVerificationStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated RelativeLayout rather than parent, which lets the cast in
    // bind succeed; attaching is then done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_driver_verification_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DriverVerificationStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bottom_top_card is checked before top_card, so if both are absent, only bottom_top_card
      // appears in the error.
      id = R.id.bottom_top_card;
      FrameLayout bottomTopCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomTopCard == null) {
        break missingId;
      }

      id = R.id.top_card;
      FrameLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout throws ClassCastException here.
      return new DriverVerificationStepBinding((RelativeLayout) rootView, bottomTopCard, topCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
