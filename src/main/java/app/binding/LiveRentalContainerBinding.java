/*
 * Wraps the live-rental container layout, a RelativeLayout root holding one live rental view that
 * is exposed as a public field. inflate builds the layout, optionally attaches it and passes it to
 * bind. bind resolves the child by id and throws with the resource name when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordedex.massiv.view.LiveRentalView;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class LiveRentalContainerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LiveRentalView liveRentalView;

  private LiveRentalContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull LiveRentalView liveRentalView) {
    this.rootView = rootView;
    this.liveRentalView = liveRentalView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveRentalContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself; attaching is done by hand
    // afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.live_rental_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveRentalContainerBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, the break lands after this block with id set to live_rental_view, and
    // that is the name used in the message.
    missingId: {
      id = R.id.live_rental_view;
      LiveRentalView liveRentalView = ViewBindings.findChildViewById(rootView, id);
      if (liveRentalView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with a ClassCastException.
      return new LiveRentalContainerBinding((RelativeLayout) rootView, liveRentalView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
