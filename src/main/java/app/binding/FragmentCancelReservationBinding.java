/*
 * Gives typed access to the cancel-reservation screen: a fee text and three buttons to cancel,
 * call support or keep the reservation. Bindings are made only through inflate, which casts the
 * inflated root to LinearLayout; the constructor then fetches the four views by id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toyotaconnected.share.R;

/** Views of fragment_cancel_reservation: the fee line and the cancel, call support and keep buttons. */
public final class FragmentCancelReservationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancellationFeeText;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button callSupportButton;

  @NonNull
  public final Button keepButton;

  /**
   * Each view is fetched once, at construction, with findViewById, which searches the whole tree
   * below the root.
   */
  private FragmentCancelReservationBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.cancellationFeeText = rootView.findViewById(R.id.tv_cancellation_fee);
    this.cancelButton = rootView.findViewById(R.id.button_cancel_reservation);
    this.callSupportButton = rootView.findViewById(R.id.button_call_support);
    this.keepButton = rootView.findViewById(R.id.button_keep_reservation);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCancelReservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false so the returned view is this layout's root, which the cast below relies
    // on; attaching to the parent is done by hand.
    View root = inflater.inflate(R.layout.fragment_cancel_reservation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentCancelReservationBinding((LinearLayout) root);
  }
}
