/*
 * Inflates or binds the registration mailing-address card, whose root is a CardView holding a
 * RelativeLayout container and a FrameLayout bottom view. bind requires both children. Only the
 * bottom view and the root are exposed, so other code reaches the container only through its own
 * lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class MailingAddressBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout bottomView;

  /**
   * containerView must exist for bind to succeed, but the constructor does not keep it.
   */
  private MailingAddressBinding(@NonNull CardView rootView, @NonNull FrameLayout bottomView,
      @NonNull RelativeLayout containerView) {
    this.rootView = rootView;
    this.bottomView = bottomView;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static MailingAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated detached so that root is the CardView itself; it is added to parent
    // afterwards only when asked, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.registration_mailing_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailingAddressBinding bind(@NonNull View rootView) {
    // bottom_view is checked before container_view, so the error reports whichever of them is
    // missing first.
    int id;
    missingId: {
      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.container_view;
      RelativeLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a CardView and throws ClassCastException for
      // anything else.
      return new MailingAddressBinding((CardView) rootView, bottomView, containerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
