package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

/**
 * Card holding a form: its validating fields report their state here, and the submit button is
 * enabled only while every field is valid. Subclasses name the fields and the button; setupViews
 * wires them, once the card's children exist (after inflation from XML, or when a subclass calls
 * it).
 */
public abstract class ValidatingFormCardView extends CardView {

    private boolean submitFormOnActionDone = true;

    public ValidatingFormCardView(Context context) {
        super(context);
    }

    public ValidatingFormCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidatingFormCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract List<? extends ValidatingView> getValidatingViews();

    protected abstract DebouncingButton getDebouncingButton();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    /**
     * Listens to every validating field and sets the button's state from them. A field that
     * gains focus is reported through onValidatingFocusChanged; Done on the last text field
     * submits the form when that is enabled.
     */
    protected void setupViews() {
        List<? extends ValidatingView> views = getValidatingViews();
        for (final ValidatingView view : views) {
            view.setOnStatusUpdatedListener(new ValidatingView.OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated(ValidatingView validatingView, boolean valid) {
                    onValidatingViewChanged(validatingView, valid);
                }
            });
            view.setOnValidatingEditTextFocusChangeListener(new ValidatingView.ValidatingEditTextFocusChangeListener() {
                @Override
                public void onFocusGained() {
                    onValidatingFocusChanged(view, true);
                }
            });
        }
        if (!views.isEmpty() && views.get(views.size() - 1) instanceof ValidatingTextView) {
            ((ValidatingTextView) views.get(views.size() - 1)).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && submitFormOnActionDone) {
                        DebouncingButton button = getDebouncingButton();
                        if (button != null && button.isEnabled()) {
                            button.performClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        updateButtonState();
    }

    protected void onValidatingViewChanged(ValidatingView validatingView, boolean isValid) {
        updateButtonState();
    }

    protected void onValidatingFocusChanged(ValidatingView validatingView, boolean hasFocus) {
    }

    /**
     * Validates every field without showing errors and updates the button.
     */
    protected void validateFields() {
        for (ValidatingView view : getValidatingViews()) {
            view.validate(false);
        }
        updateButtonState();
    }

    /**
     * Prefilled fields are validated at once, so a complete form can be submitted untouched.
     */
    public void setFieldsPrefilled(boolean prefilled) {
        if (prefilled) {
            validateFields();
        }
    }

    public void setSubmitFormOnActionDone(boolean submitFormOnActionDone) {
        this.submitFormOnActionDone = submitFormOnActionDone;
    }

    private void updateButtonState() {
        DebouncingButton button = getDebouncingButton();
        if (button == null) {
            return;
        }
        boolean allValid = true;
        for (ValidatingView view : getValidatingViews()) {
            if (!view.validate(false)) {
                allValid = false;
            }
        }
        button.setEnabledWithAlpha(allValid);
    }
}
