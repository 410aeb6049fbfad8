/*
 * Gives typed access to the views of a feedback card: a text field, a container of buttons, two
 * selection icons, a submit button and several status texts. There is no inflate or getRoot here,
 * so the card must already exist, for example inside a larger layout whose binding calls bind on
 * it, as the parking details binding does. bind looks up each child by id in a fixed order and
 * throws on the first one missing. A returned binding therefore always has every field set.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class FeedbackCardBinding {
  @NonNull
  public final EditText editTextFeedback;

  @NonNull
  public final LinearLayout feedbackButtonsContainer;

  /**
   * This is the card root itself, not a child: bind assigns the cast rootView here, so it is the
   * way to reach the root from outside.
   */
  @NonNull
  public final CardView parkingFeedbackCard;

  /**
   * Bound to feedback_submitted_failure. The several parking* text fields each map to an id
   * without the parking prefix, as listed in bind.
   */
  @NonNull
  public final TextView parkingFeedbackSubmittedFailure;

  @NonNull
  public final TextView parkingFeedbackSubmittedFailureSubtitle;

  @NonNull
  public final TextView parkingFeedbackSubmittedSubtitle;

  @NonNull
  public final TextView parkingFeedbackSubmittedThankYou;

  /**
   * selectionIcon is bound to iv_bad_selection and selectionIcon1 to iv_good_selection, so the
   * field names do not say which is which; go by the ids in bind.
   */
  @NonNull
  public final ImageView selectionIcon;

  @NonNull
  public final ImageView selectionIcon1;

  @NonNull
  public final DebouncingButton submitFeedbackButton;

  @NonNull
  public final TextView tvFeedbackTitle;

  private FeedbackCardBinding(@NonNull CardView rootView, @NonNull EditText editTextFeedback,
      @NonNull LinearLayout feedbackButtonsContainer, @NonNull CardView parkingFeedbackCard,
      @NonNull TextView parkingFeedbackSubmittedFailure,
      @NonNull TextView parkingFeedbackSubmittedFailureSubtitle,
      @NonNull TextView parkingFeedbackSubmittedSubtitle,
      @NonNull TextView parkingFeedbackSubmittedThankYou, @NonNull ImageView selectionIcon,
      @NonNull ImageView selectionIcon1, @NonNull DebouncingButton submitFeedbackButton,
      @NonNull TextView tvFeedbackTitle) {
    this.editTextFeedback = editTextFeedback;
    this.feedbackButtonsContainer = feedbackButtonsContainer;
    this.parkingFeedbackCard = parkingFeedbackCard;
    this.parkingFeedbackSubmittedFailure = parkingFeedbackSubmittedFailure;
    this.parkingFeedbackSubmittedFailureSubtitle = parkingFeedbackSubmittedFailureSubtitle;
    this.parkingFeedbackSubmittedSubtitle = parkingFeedbackSubmittedSubtitle;
    this.parkingFeedbackSubmittedThankYou = parkingFeedbackSubmittedThankYou;
    this.selectionIcon = selectionIcon;
    this.selectionIcon1 = selectionIcon1;
    this.submitFeedbackButton = submitFeedbackButton;
    this.tvFeedbackTitle = tvFeedbackTitle;
  }

  @NonNull
  public static FeedbackCardBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out to the exception below.
    int id;
    // Only the first missing view is reported, even if several are absent.
    missingId: {
      id = R.id.edit_text_feedback;
      EditText editTextFeedback = ViewBindings.findChildViewById(rootView, id);
      if (editTextFeedback == null) {
        break missingId;
      }

      id = R.id.feedback_buttons_container;
      LinearLayout feedbackButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButtonsContainer == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, so no null check is needed. A root that is not a
      // CardView throws ClassCastException here, before the remaining lookups run.
      CardView parkingFeedbackCard = (CardView) rootView;

      id = R.id.feedback_submitted_failure;
      TextView parkingFeedbackSubmittedFailure = ViewBindings.findChildViewById(rootView, id);
      if (parkingFeedbackSubmittedFailure == null) {
        break missingId;
      }

      id = R.id.feedback_submitted_failure_subtitle;
      TextView parkingFeedbackSubmittedFailureSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (parkingFeedbackSubmittedFailureSubtitle == null) {
        break missingId;
      }

      id = R.id.feedback_submitted_subtitle;
      TextView parkingFeedbackSubmittedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (parkingFeedbackSubmittedSubtitle == null) {
        break missingId;
      }

      id = R.id.feedback_thank_you;
      TextView parkingFeedbackSubmittedThankYou = ViewBindings.findChildViewById(rootView, id);
      if (parkingFeedbackSubmittedThankYou == null) {
        break missingId;
      }

      id = R.id.iv_bad_selection;
      ImageView selectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectionIcon == null) {
        break missingId;
      }

      id = R.id.iv_good_selection;
      ImageView selectionIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (selectionIcon1 == null) {
        break missingId;
      }

      id = R.id.submit_feedback_button;
      DebouncingButton submitFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (submitFeedbackButton == null) {
        break missingId;
      }

      id = R.id.tv_feedback_title;
      TextView tvFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedbackTitle == null) {
        break missingId;
      }

      return new FeedbackCardBinding((CardView) rootView, editTextFeedback,
          feedbackButtonsContainer, parkingFeedbackCard, parkingFeedbackSubmittedFailure,
          parkingFeedbackSubmittedFailureSubtitle, parkingFeedbackSubmittedSubtitle,
          parkingFeedbackSubmittedThankYou, selectionIcon, selectionIcon1, submitFeedbackButton,
          tvFeedbackTitle);
    }
    // Reached only by a break, so id still holds the last id assigned, which is the one whose
    // lookup returned null. If, say, submit_feedback_button is absent while all earlier views
    // exist, the message names submit_feedback_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
