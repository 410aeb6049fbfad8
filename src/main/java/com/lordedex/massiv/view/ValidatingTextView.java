/*
 * Wraps an EditText inside a TextInputLayout as a form field that checks its own text and reports
 * the result. The constructors read styled attributes, and setupView then applies them to the two
 * child views, picks one text watcher and installs editor-action and focus listeners. Every
 * watcher, the Done/Next action and a loss of focus all lead to validateInput, which recomputes
 * the shared valid flag and shows or clears the error. The status listener is called after each of
 * these. The text is saved and restored through this container's own Bundle, not through the
 * EditText's state.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lordedex.massiv.validation.ValidatorFactory;
import com.toyotaconnected.share.R;

import fm.InputSanitizer;
import app.config.AppConfig;
import app.config.PhoneFormatter;
import app.config.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import rd.DateTextWatcher;
import rd.SecondaryTextWatcher;
import rd.ValidatingTextWatcher;
import validation.Validator;

public class ValidatingTextView extends ValidatingView implements View.OnTouchListener {

    protected EditText editText;

    protected TextInputLayout textInputLayout;

    protected String text;

    protected String hint;

    protected int imeOptions;

    protected int inputType;

    protected int maxLength;

    protected boolean sanitizeInput;

    protected boolean stripSpaces;

    /**
     * Whether an empty field counts as invalid. It defaults to true from the attributes, and
     * setRequired writes it. It is separate from the inherited required field.
     */
    protected boolean required2;

    protected int validationType;

    protected boolean errorEnabled;

    protected boolean passwordToggleEnabled;

    /**
     * True while an error is displayed. A second showError while it is set plays the pulse
     * animation, and clearError resets it.
     */
    protected boolean errorShown;

    protected boolean dirty = false;

    /**
     * Result of the latest validateInput run, starting true. validate returns it, and it is passed
     * to the status listener after each run.
     */
    protected boolean valid = true;

    protected String requiredMessage;

    protected List<Validator> validators = new ArrayList<>();

    /**
     * Focus state seen at the previous focus event, so the focus listener can tell a real loss of
     * focus from an event for a field that never had focus.
     */
    protected boolean hasFocus;

    /**
     * Both constructors call this, the one-argument one with null attrs, in which case the styled
     * values take their defaults and imeOptions and inputType stay 0. It also loads the
     * required-field message and routes touches on the container to onTouch. imeOptions and
     * inputType are read straight from the android namespace of the raw attribute set, not through
     * the styleable.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray updatedAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ValidatingTextView);
        requiredMessage = getContext().getString(R.string.registration_error_required);
        setOnTouchListener(this);

        try {
            hint = updatedAttributes.getString(2);
            updatedAttributes.getString(0);
            stripSpaces = updatedAttributes.getBoolean(8, true);
            sanitizeInput = updatedAttributes.getBoolean(9, false);
            maxLength = updatedAttributes.getInteger(3, -1);
            required2 = updatedAttributes.getBoolean(6, true);
            validationType = updatedAttributes.getInteger(10, -1);
            text = updatedAttributes.getString(7);
            passwordToggleEnabled = updatedAttributes.getBoolean(5, false);
            errorEnabled = updatedAttributes.getBoolean(1, false);
            if(attrs != null) {
                imeOptions = attrs.getAttributeIntValue(XmlNamespaces.ANDROID, "imeOptions", InputType.TYPE_NULL);
                inputType = attrs.getAttributeIntValue(XmlNamespaces.ANDROID, "inputType", InputType.TYPE_NULL);
            }
        } finally {
            updatedAttributes.recycle();
        }
    }

    private boolean isNumericInput() {
        // date input type (TYPE_CLASS_DATETIME | TYPE_DATETIME_VARIATION_DATE)
        return this.inputType == 20;
    }

    private String getNormalizedText() {
        String text = editText.getText().toString();
        if (isPhoneInput()) {
            text = PhoneFormatter.format(text);
        }
        return text;
    }

    private boolean isPhoneInput() {
        return this.inputType == InputType.TYPE_CLASS_PHONE;
    }

    /**
     * True only for a name field while the app config asks for names as on a driver's license.
     * Such a field shows a helper text, and validateInput never clears its error.
     */
    private boolean isDriverLicenseField() {
        AppConfig config = AppConfig.INSTANCE;
        return config.getShowAsOnDriversLicense() && isNameField();
    }

    /**
     * Runs validateInput and returns the resulting flag. With showError false no message is
     * displayed, but a valid result still clears any existing error.
     */
    @Override
    public boolean validate(boolean showError) {
        validateInput(showError);
        return valid;
    }

    /**
     * setupView chooses this for an inputType of 20. After the base watcher handles the change,
     * the field revalidates without showing errors and reports to the status listener.
     */
    @SuppressWarnings("SameParameterValue")
    protected TextWatcher createValidatingTextWatcher(EditText editText) {
        return new ValidatingTextWatcher(editText) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validateInput(false);
                if (statusListener != null) {
                    statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                }
            }
        };
    }

    /**
     * Used for membership-number fields. It does the same silent revalidation and status report
     * after the base watcher runs.
     */
    protected TextWatcher createSecondaryTextWatcher(EditText editText) {
        return new SecondaryTextWatcher(editText) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validateInput(false);
                if (statusListener != null) {
                    statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                }
            }
        };
    }

    /**
     * Applies the values from readAttributes to editText and textInputLayout, so both must be
     * assigned before this runs. Exactly one text watcher is added, by priority: inputType 20
     * first, then membership number, then the default space-stripping watcher.
     */
    void setupView() {
        // The EditText keeps no state of its own, so its text comes back only through this view's
        // onSaveInstanceState Bundle.
        editText.setSaveEnabled(false);
        editText.setImeOptions(imeOptions);
        editText.setInputType(inputType);
        editText.setText(TextUtils.isEmpty(text) ? "" : text);
        textInputLayout.setHint(hint);
        textInputLayout.setPasswordVisibilityToggleEnabled(passwordToggleEnabled);
        textInputLayout.setErrorEnabled(errorEnabled);
        // -1 is the unset default, so no length limit is added. Otherwise the new filter array
        // replaces any filters already on the EditText.
        if (maxLength != -1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // With a validation type set, the factory's list replaces any validators set earlier. With
        // -1 the existing list stays, and it is empty by default.
        if (validationType != -1) {
            validators = ValidatorFactory.create(getContext(), validationType);
        }

        if (isNumericInput()) {
            editText.addTextChangedListener(createValidatingTextWatcher(editText));
        } else if (isMembershipNumberField()) {
            editText.addTextChangedListener(createSecondaryTextWatcher(editText));
        } else {
            editText.addTextChangedListener(getTextChangedWatcher());
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done and Next both validate with the message shown. Returning false in every
                // case leaves the keyboard action itself to the framework.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateInput(true);
                    if(statusListener != null) {
                        statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                    }
                    handled = false;
                }
                return handled;
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation on blur runs only when the field had focus before, and only when it
                // has text or is required, so leaving an empty optional field does not flag it.
                if (!hasFocus) {
                    if (ValidatingTextView.this.hasFocus) {
                        if ((editText.getText().length() > 0) || (required2)) {
                            validateInput(true);
                            if(statusListener != null) {
                                statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                            }
                        }
                    }
                }
                // Focus gains are reported to the focus listener without any validation.
                if (hasFocus && focusChangeListener != null) {
                    focusChangeListener.onFocusGained();
                }
                // Stored last so the next event compares against this one. The parameter shadows
                // the field, hence the qualified name.
                ValidatingTextView.this.hasFocus = hasFocus;
            }
        });
        // A license-style name field starts invalid and shows its helper text before any input.
        if (isDriverLicenseField()) {
            valid = false;
            showHelperText(getResources().getString(R.string.registration_firstLastName_subtext_asDriversLicense));
        }
    }

    /**
     * Compares against the enum ordinal, so validationType values must follow the FieldType
     * declaration order.
     */
    protected boolean isMembershipNumberField() {
        return validationType == ValidatorFactory.FieldType.MEMBERSHIP_NUMBER.ordinal();
    }

    protected TextWatcher getDateTextWatcher() {
        return new DateTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validateInput(false);
                if (statusListener != null) {
                    statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                }
            }
        };
    }

    public ValidatingTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public ValidatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Default watcher: removes spaces and sanitizes as configured, writes the text back only when
     * that made it shorter, then revalidates silently and reports the status.
     */
    protected TextWatcher getTextChangedWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                if (stripSpaces) {
                    result = result.replaceAll(" ", "");
                }
                if (sanitizeInput) {
                    result = InputSanitizer.sanitize(result);
                }

                boolean modified = !s.toString().equals(result);

                // A result that is the same length or longer is never written back. setText fires
                // this watcher again with the new text. For example, typing "a b" with stripSpaces
                // gives "ab" with the cursor at 2, and the nested pass finds nothing to strip, so
                // it stops there. Validation and the status report run in both passes.
                if (modified && result.length() < s.length()) {
                    editText.setText(result);
                    editText.setSelection(result.length());
                }

                validateInput(false);

                if (statusListener != null) {
                    statusListener.onStatusUpdated(ValidatingTextView.this, valid);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
            }
        };
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public EditText getTextView() {
        return editText;
    }

    /**
     * Returns the live list, so changes the caller makes to it affect validation.
     */
    public List<Validator> getValidators() {
        return validators;
    }

    protected boolean isNameField() {
        return validationType == ValidatorFactory.FieldType.NAME.ordinal();
    }

    protected boolean isPasswordField() {
        return validationType == ValidatorFactory.FieldType.PASSWORD.ordinal();
    }

    /**
     * Unlike setText, this does empty the field. The change fires the watcher and a silent
     * validation, and then the error display is removed.
     */
    public void clear() {
        editText.setText(null);
        clearError();
    }

    /**
     * The first call only sets the message. A repeated call while an error is already shown also
     * plays the pulse animation on the EditText.
     */
    public void showError(String message) {
        textInputLayout.setError(message);

        if (errorShown) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
            editText.startAnimation(shake);
        }

        errorShown = true;
    }

    public void showHelperText(String helperText) {
        textInputLayout.setHelperText(helperText);
    }

    /**
     * Removes the message and resets errorShown, so the next error appears without the pulse. It
     * also stops any running animation and re-lays out both views.
     */
    void clearError() {
        textInputLayout.setError(null);
        errorShown = false;
        textInputLayout.requestLayout();
        editText.clearAnimation();
        editText.requestLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Accepts either the Bundle built by onSaveInstanceState or plain super state. The Bundle
        // is unwrapped so the parent receives only its own state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // setText ignores a null or empty value, which leaves the current text in place.
            setText(bundle.getString("com.toyotaconnected.share.EditText"));
            state = bundle.getParcelable("com.toyotaconnected.share.InstanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        String text = getText();
        // Empty text is not saved. The plain super state is returned, and restoring it leaves the
        // field as it is.
        if (text != null && !text.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("com.toyotaconnected.share.EditText", getText());
            bundle.putParcelable("com.toyotaconnected.share.InstanceState", parcelable);
            return bundle;
        } else {
            return parcelable;
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Touches on the container itself are passed to the EditText. Touches reported for any
        // other view are not consumed.
        if (view == this) {
            return this.editText.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Recomputes valid from scratch. Non-empty text, or any text in a password or
     * membership-number field, runs through the validators in order until the first failure, whose
     * message is shown when showError is set. Empty text in other fields is invalid only when
     * required. Afterwards a valid result clears the error, except in a license-style name field.
     */
    public void validateInput(boolean showError) {
        valid = true;

        if (!TextUtils.isEmpty(getText()) || isPasswordField() || isMembershipNumberField()) {
            for (Validator validator : validators) {
                validator.setInput(getText());
                // Stopping at the first failure means only one message is shown, the one from the
                // earliest failing validator.
                if (!validator.isValid()) {
                    valid = false;
                    if (showError) {
                        this.showError(validator.getErrorMessage());
                    }
                    break;
                }
                // Reached only after a validator passes, so the helper text is set again once per
                // passing validator.
                if (isDriverLicenseField()) {
                    showHelperText(getResources().getString(R.string.registration_firstLastName_subtext_asDriversLicense));
                }
            }
        } else if (required2) {
            valid = false;
            if (showError) {
                this.showError(requiredMessage);
            } else {
                if (isDriverLicenseField()) {
                    showHelperText(getResources().getString(R.string.registration_firstLastName_subtext_asDriversLicense));
                }
            }
        }

        AppConfig config = AppConfig.INSTANCE;

        // Both branches reduce to valid and not a license-style name field. For example, with the
        // license flag on, a valid name field keeps whatever message it shows, while any other
        // valid field has its error cleared.
        if ((config.getShowAsOnDriversLicense() && valid && !isNameField()) ||
            (!config.getShowAsOnDriversLicense() && valid)) {
            this.clearError();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        textInputLayout.setErrorEnabled(enabled);
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /**
     * Stores the flag in required2, which validateInput and the focus listener read, not in the
     * inherited required field.
     */
    @SuppressWarnings("unused")
    @Override
    public void setRequired(boolean required) {
        this.required2 = required;
    }

    /**
     * Null or empty values are ignored, and matching text is not set again, so the watchers and
     * validation do not fire for an unchanged value.
     */
    public void setText(String text) {
        if (text != null && !text.isEmpty()) {
            String currentText = getText();
            if (!currentText.equals(text)) {
                editText.setText(text);
            }
        }
    }

    /**
     * Turns off both input and focus, so a field that is not editable also skips the validation on
     * loss of focus.
     */
    @SuppressWarnings("unused")
    public void setTextEditable(boolean editable) {
        editText.setEnabled(editable);
        editText.setFocusable(editable);
    }

    /**
     * Replaces the list that validateInput walks. A later setupView with a validation type
     * replaces it again.
     */
    public void setValidators(List<Validator> validators) {
        this.validators = validators;
    }
}
