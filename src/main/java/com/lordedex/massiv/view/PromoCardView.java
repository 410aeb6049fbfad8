/*
 * Collects a promo code in a single validating text field and passes it to a listener when the
 * apply button is tapped. setupViews binds the views, runs the base class setup with this field
 * and button, then installs the click handler. The handler reads the listener on each click, so
 * the listener can be set or replaced at any time.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.toyotaconnected.share.R;

import java.util.List;

/**
 * A view for displaying an {@link ValidatingEditText} for the user to
 * input a promo code.
 */
public class PromoCardView extends ValidatingFormCardView {
    @BindView(R.id.apply_promo_code_button)
    DebouncingButton debouncingButton;
    @BindView(R.id.promo_code_entry)
    ValidatingEditText promoCodeEntryView;
    /**
     * The same entry field is bound again as a one-element list, and getValidatingViews returns
     * that list.
     */
    @BindViews(R.id.promo_code_entry)
    List<ValidatingEditText> validatingEditTexts;

    /**
     * May be null, in which case taps on the apply button do nothing.
     */
    private SubmitListener submitButtonListener;

    public PromoCardView(Context context) {
        super(context);
    }

    @Override
    protected List<? extends ValidatingView> getValidatingViews() {
        return validatingEditTexts;
    }

    @Override
    protected DebouncingButton getDebouncingButton() {
        return debouncingButton;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSubmitButtonListener(SubmitListener listener) {
        submitButtonListener = listener;
    }

    /**
     * Binding comes first, so the base setup and the click handler below see bound fields.
     */
    @Override
    protected void setupViews() {
        ButterKnife.bind(this);
        super.setupViews();
        debouncingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the field's text as it is at the moment of the tap.
                if (submitButtonListener != null) {
                    submitButtonListener.onSubmit(promoCodeEntryView.getText());
                }
            }
        });
    }

    /**
     * Listener for when promo code card submit button is pressed.
     */
    public interface SubmitListener {
        /**
         * @param promoCode promo code entered in the {@link ValidatingEditText}.
         */
        void onSubmit(String promoCode);
    }
}
