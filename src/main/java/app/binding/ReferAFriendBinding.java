/*
 * Binds the refer-a-friend screen, whose root must be a ScrollView, exposing the send button and
 * three text views for instructions, credit info and terms. inflate builds the layout, optionally
 * attaches it to the parent and passes it to bind. bind checks the four children in order and
 * builds the binding only when all are present; otherwise it throws with the name of the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ReferAFriendBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DebouncingButton sendReferralButton;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final TextView creditInfoText;

  @NonNull
  public final TextView termsText;

  private ReferAFriendBinding(@NonNull ScrollView rootView,
      @NonNull DebouncingButton sendReferralButton, @NonNull TextView instructionText,
      @NonNull TextView creditInfoText, @NonNull TextView termsText) {
    this.rootView = rootView;
    this.sendReferralButton = sendReferralButton;
    this.instructionText = instructionText;
    this.creditInfoText = creditInfoText;
    this.termsText = termsText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferAFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the ScrollView root rather than the parent. A true
    // attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_refer_a_friend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReferAFriendBinding bind(@NonNull View rootView) {
    int id;
    // Each check that fails breaks out here, skipping the constructor. id then holds the most
    // recent lookup, which is the one that failed.
    missingId: {
      id = R.id.btn_send_referral;
      DebouncingButton sendReferralButton = ViewBindings.findChildViewById(rootView, id);
      if (sendReferralButton == null) {
        break missingId;
      }

      id = R.id.tv_instruction_referee;
      TextView instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.tv_raf_referrer_credit_info;
      TextView creditInfoText = ViewBindings.findChildViewById(rootView, id);
      if (creditInfoText == null) {
        break missingId;
      }

      // Worked case: if the button, instruction and credit texts are found but the terms text is
      // not, id equals tv_terms_and_condition on leaving the block, and that name appears in the
      // message.
      id = R.id.tv_terms_and_condition;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // A root of any type other than ScrollView fails this cast with a ClassCastException.
      return new ReferAFriendBinding((ScrollView) rootView, sendReferralButton, instructionText,
          creditInfoText, termsText);
    }
    // getResourceName maps the int id back to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
