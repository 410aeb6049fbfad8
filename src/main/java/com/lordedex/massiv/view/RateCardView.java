/*
 * Shows a rating card with a star bar, a scrollable column of reason checkboxes, a free-form
 * feedback box and a favorite-driver section, and exposes what the user entered through getters.
 * Checkboxes built by setRatingReasonsModel are tagged with their RatingReason and share one
 * listener, which keeps selectedReasons in step with the checked boxes and logs an analytics event
 * for each check and uncheck. The feedback box reports focus to analytics and forwards touch
 * releases to an optional RateCardViewListener. The layout is inflated and bound in
 * inflateBinding, so view fields are null until that has run.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.lordedex.api.impl.responses.RatingReason;
import com.toyotaconnected.share.R;

import app.config.Analytics2;
import app.config.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rating card with a star bar, optional reason checkboxes, free-form feedback and a
 * favorite-driver section, all inflated and bound in inflateBinding.
 */
public class RateCardView extends BaseCustomView {

    @BindView(R.id.tv_rate_card_title)
    TextView rateCardTitle;

    @BindView(R.id.edit_text_rate_rental_feedback)
    EditText editTextRateRentalFeedback;

    @BindView(R.id.rate_rental_checkbox_scroll_view)
    ScrollView rateRentalCheckboxScrollView;

    @BindView(R.id.rate_rental_checkbox_group)
    LinearLayout rateRentalCheckboxGroup;

    @BindView(R.id.iv_favorite_driver_heart)
    ImageView favoriteDriverHeart;

    @BindView(R.id.tv_favorite_driver)
    TextView favoriteDriver;

    @BindView(R.id.favorite_driver_section)
    View favoriteDriverSection;

    @BindView(R.id.rating_bar)
    RatingBar ratingBar;

    /**
     * Optional callback, null until setRateCardViewListener is called; onFeedbackTouched checks
     * for null before using it.
     */
    private RateCardViewListener rateCardViewListener;

    public RateCardView(Context context) {
        super(context);
    }

    public RateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Treats an unbound group the same as a group with no checkboxes, so showReasons never reveals
     * an empty scroll view.
     */
    private boolean isReasonGroupEmpty() {
        return rateRentalCheckboxGroup == null || rateRentalCheckboxGroup.getChildCount() < 1;
    }

    /**
     * Reasons whose boxes are checked, in the order they were checked. Only setRatingReasonsModel
     * clears this list. Boxes built by setRatingReasons get no listener, so they never add to it.
     */
    List<RatingReason> selectedReasons = new ArrayList<>();

    /**
     * Logs only when the box gains focus; losing focus logs nothing.
     */
    private void onFeedbackFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            Analytics2.logEvent(getContext().getString(R.string.rating_free_form_text_selected), "button");
        }
    }


    /**
     * A single listener instance is attached to every checkbox built in setRatingReasonsModel, and
     * each box's tag tells it which reason changed.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> onReasonCheckedChanged(buttonView, isChecked);

    private void onReasonCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.log(buttonView.getTag().getClass().getSimpleName());
        if (buttonView.getTag() != null && buttonView.getTag() instanceof RatingReason) {
            // The tag was set to the reason in setRatingReasonsModel, so the checkbox and its list
            // entry share one object.
            RatingReason reason = (RatingReason) buttonView.getTag();
            if (isChecked) {
                Analytics2.trackEventWithParams(getContext().getString(R.string.rating_reason_selected),
                        "button",
                        getContext().getString(R.string.reason),
                        String.valueOf(reason.getId()));
                selectedReasons.add(reason);
            } else {
                Analytics2.trackEventWithParams(getContext().getString(R.string.rating_reason_deselected),
                        "button",
                        getContext().getString(R.string.reason),
                        String.valueOf(reason.getId()));
                // List.remove(Object) drops the first element equal to reason, which undoes the
                // add made when the box was checked.
                selectedReasons.remove(reason);
            }
        }
    }

    @Override
    protected void inflateBinding() {
        // With attachToRoot set to true, the layout's views become children of this view and
        // ButterKnife fills the fields from them. The focus listener is attached afterwards
        // because editTextRateRentalFeedback is null until binding.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.rate_card_view, this, true));
        editTextRateRentalFeedback.setOnFocusChangeListener((v, hasFocus) -> onFeedbackFocusChanged(v, hasFocus));
    }

    public View getFavoriteDriverSection() {
        return favoriteDriverSection;
    }

    public String getFeedback() {
        // Returns null rather than an empty string, so callers can tell that no feedback was
        // given. For example, "" gives null and "late pickup" gives "late pickup".
        return !TextUtils.isEmpty(editTextRateRentalFeedback.getText()) ? editTextRateRentalFeedback.getText().toString() : null;
    }

    public int getNumStars() {
        return ratingBar.getNumStars();
    }

    public LinearLayout getRateRentalCheckboxGroup() {
        return rateRentalCheckboxGroup;
    }

    public int getRating() {
        // The cast truncates fractional ratings, so 3.5 stars gives 3.
        return (int) ratingBar.getRating();
    }

    public List<RatingReason> getSelectedReasons() {
        return selectedReasons;
    }

    public void hideReasons() {
        rateRentalCheckboxScrollView.setVisibility(View.GONE);
    }

    public void showReasons() {
        // The reasons stay hidden while the group holds no checkboxes.
        if (!isReasonGroupEmpty()) {
            rateRentalCheckboxScrollView.setVisibility(View.VISIBLE);
        }
    }

    @OnTouch(R.id.edit_text_rate_rental_feedback)
    boolean onFeedbackTouched(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction() && rateCardViewListener != null) {
            rateCardViewListener.onFeedbackTouchReleased();
        }
        // Returning false leaves the touch to the EditText for focus and cursor handling, so the
        // listener only observes the release.
        return false;
    }

    public void setRateCardTitleText(String text) {
        rateCardTitle.setText(text);
    }

    public void setRateCardViewListener(RateCardViewListener rateCardViewListener) {
        this.rateCardViewListener = rateCardViewListener;
    }

    public void setRatingReasons(List<String> reasonStrings) {
        // Drops the old boxes but leaves selectedReasons as it was.
        rateRentalCheckboxGroup.removeAllViews();

        for (String reasonString : reasonStrings) {
            CheckBox checkBox = new RateCheckBox(getContext());
            checkBox.setTextColor(getResources().getColor(R.color.rate_ride_checkbox_text));
            checkBox.setText(reasonString);

            rateRentalCheckboxGroup.addView(checkBox);
        }
    }

    public void setRatingReasonsModel(List<? extends RatingReason> reasons) {
        // The boxes and the selection are reset together, so no stale reason remains selected
        // after the list is replaced.
        rateRentalCheckboxGroup.removeAllViews();
        selectedReasons.clear();
        // Sorts the caller's list in place by ascending id, so the list passed in must be
        // modifiable.
        Collections.sort(reasons, (o1, o2) -> compareReasonsById(o1, o2));

        for (RatingReason reason : reasons) {
            String reasonString = reason.getStringResource(getContext());
            // A reason with no string gets no checkbox. For example, ids 3, 1, 2 where 2 has no
            // string produce boxes for 1 and then 3.
            if (reasonString != null) {
                CheckBox checkBox = new RateCheckBox(getContext());
                checkBox.setTextColor(getResources().getColor(R.color.rate_rate_card_title_text));
                checkBox.setText(reasonString);
                checkBox.setTag(reason);
                checkBox.setOnCheckedChangeListener(checkedChangeListener);

                rateRentalCheckboxGroup.addView(checkBox);
            }
        }

    }

    private static int compareReasonsById(RatingReason o1, RatingReason o2) {
        // Long.compare orders the long ids without the overflow that subtracting and casting to
        // int could cause.
        return Long.compare(o1.getId(), o2.getId());
    }

    public interface RateCardViewListener {
        void onFeedbackTouchReleased();
    }
}
