/*
 * Abstract base for form fields that validate themselves. It holds the status and focus listeners
 * that subclasses call after each validation or focus gain.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ValidatingView extends RelativeLayout {

    public interface OnStatusUpdatedListener {

        void onStatusUpdated(ValidatingView view, boolean valid);
    }

    public interface ValidatingEditTextFocusChangeListener {

        void onFocusGained();
    }

    /**
     * Null until set. Subclasses check it before each report, so with no listener set the
     * notification is simply skipped.
     */
    protected OnStatusUpdatedListener statusListener = null;

    protected ValidatingEditTextFocusChangeListener focusChangeListener;

    /**
     * ValidatingTextView never reads this: it overrides setRequired and keeps its own flag.
     */
    protected boolean required;

    public ValidatingView(Context context) {
        super(context);
    }

    public ValidatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    abstract public void setErrorEnabled(boolean enabled);

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    @SuppressWarnings("unused")
    public void setOnValidatingEditTextFocusChangeListener(ValidatingEditTextFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    /**
     * ValidatingTextView treats the flag as whether to display the error message, and returns the
     * resulting validity.
     */
    @SuppressWarnings("SameParameterValue")
    public abstract boolean validate(boolean required);

    public void setRequired(boolean required) {
        this.required = required;
    }
}
