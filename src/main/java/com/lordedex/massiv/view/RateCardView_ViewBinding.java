/*
 * Connects RateCardView's fields to the views inside its inflated layout and routes touches on the
 * feedback box to onFeedbackTouched. The constructor looks up each view by id, and each lookup
 * throws if the view is missing or of the wrong type. unbind clears those fields again and removes
 * the touch listener. A second call to unbind throws.
 */
package com.lordedex.massiv.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class RateCardView_ViewBinding implements Unbinder {
  private RateCardView target;

  /**
   * Held apart from the target so unbind can remove the touch listener even after the target's
   * fields have been cleared.
   */
  private View feedbackTouchView;

  @SuppressLint("ClickableViewAccessibility")
  public RateCardView_ViewBinding(RateCardView target, View source) {
    this.target = target;

    View view;
    target.rateRentalCheckboxScrollView = Utils.findRequiredViewAsType(source, R.id.rate_rental_checkbox_scroll_view, "field 'rateRentalCheckboxScrollView'", ScrollView.class);
    target.rateRentalCheckboxGroup = Utils.findRequiredViewAsType(source, R.id.rate_rental_checkbox_group, "field 'rateRentalCheckboxGroup'", LinearLayout.class);
    target.rateCardTitle = Utils.findRequiredViewAsType(source, R.id.tv_rate_card_title, "field 'rateCardTitle'", TextView.class);
    // One lookup supplies both the field and the view that receives the touch listener.
    view = Utils.findRequiredView(source, R.id.edit_text_rate_rental_feedback, "field 'editTextRateRentalFeedback' and method 'onFeedbackTouched'");
    target.editTextRateRentalFeedback = Utils.castView(view, R.id.edit_text_rate_rental_feedback, "field 'editTextRateRentalFeedback'", EditText.class);
    feedbackTouchView = view;
    // Every touch on the feedback box goes to target.onFeedbackTouched, and its return value
    // decides whether the touch is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onFeedbackTouched(v, event);
      }
    });
    target.favoriteDriverHeart = Utils.findRequiredViewAsType(source, R.id.iv_favorite_driver_heart, "field 'favoriteDriverHeart'", ImageView.class);
    target.favoriteDriver = Utils.findRequiredViewAsType(source, R.id.tv_favorite_driver, "field 'favoriteDriver'", TextView.class);
    target.favoriteDriverSection = Utils.findRequiredView(source, R.id.favorite_driver_section, "field 'favoriteDriverSection'");
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
  }

  @Override
  public void unbind() {
    RateCardView target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateRentalCheckboxScrollView = null;
    target.rateRentalCheckboxGroup = null;
    target.rateCardTitle = null;
    target.editTextRateRentalFeedback = null;
    target.favoriteDriverHeart = null;
    target.favoriteDriver = null;
    target.favoriteDriverSection = null;
    target.ratingBar = null;

    // Removing the listener means the feedback view no longer holds a reference to this binding or
    // its target.
    feedbackTouchView.setOnTouchListener(null);
    feedbackTouchView = null;
  }
}
