/*
 * A checkbox form field that is valid only when ticked; when it is unticked it can show a
 * required-field error in a TextInputLayout. Construction reads the hint, the required flag and
 * errorEnabled. onFinishInflate adds the validating_check_box layout, binds its views and attaches
 * the listeners. Check changes and focus loss call refreshState, which copies the box state into
 * checkedState and shows or clears the error; the listener then reports that result to
 * statusListener. Touches on this view are forwarded to the checkbox, and the checked state is
 * saved and restored in a Bundle that wraps the parent's state.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingCheckbox extends ValidatingView implements View.OnTouchListener {

	/**
	 * Focus state from the previous focus event, so focus loss is acted on only if the checkbox
	 * actually had focus.
	 */
	private boolean focused;
	private boolean inflated = false;
	/**
	 * Result of the last refreshState, reported to statusListener. It starts as true.
	 */
	private boolean checkedState = true;
	/**
	 * Tracks whether an error is already displayed, so that a repeat showError also pulses the
	 * checkbox.
	 */
	private boolean errorShown;
	private boolean errorEnabled;

	@BindView(R.id.validating_check_box_layout)
	TextInputLayout textInputLayout;
	@BindView(R.id.check_box)
	CheckBox checkBox;
	String hint;
	private String requiredMessage;


	public ValidatingCheckbox(Context context) {
		super(context);
		readAttributes(null);
	}

	public ValidatingCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {

		// When attrs is null the array yields defaults, so required falls back to true.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ValidatingCheckbox);
		requiredMessage = getContext().getString(R.string.registration_error_required);
		setOnTouchListener(this);
		try {
			hint = a.getString(2);
			a.getString(0);
			required = a.getBoolean(6, true);

			if (attrs != null) {
				// errorEnabled is read directly from the res-auto namespace rather than from the
				// styled array. It stays false when the constructor received no attrs.
				errorEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "errorEnabled", false);
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	public boolean validate(boolean showErrors) {
		refreshState(showErrors);
		return checkedState;
	}

	void bindListeners(){
		textInputLayout.setHint(hint);
		textInputLayout.setErrorEnabled(errorEnabled);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
				refreshState(true);

				if(statusListener != null){
					statusListener.onStatusUpdated(ValidatingCheckbox.this, checkedState);
				}
			}
		});
		checkBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus){
				// Only a change from focused to unfocused on a required box triggers validation,
				// so gaining focus, or any focus change on an optional box, stays silent.
				if(!hasFocus && focused && required) {
					refreshState(true);
					if (statusListener != null) {
						statusListener.onStatusUpdated(ValidatingCheckbox.this, checkedState);
					}
				}
				focused = hasFocus;
			}
		});
	}

	public void showError(String requiredMessage){
		textInputLayout.setError(requiredMessage);
		// The first error only sets the message. Each later call while the error is still shown
		// also plays the pulse animation.
		if(errorShown){
			Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
			checkBox.startAnimation(pulse);
		}
		errorShown = true;
	}

	/**
	 * Resets errorShown, so the next failure again shows without the pulse.
	 */
	void clearError(){
		textInputLayout.setError(null);
		errorShown = false;
		textInputLayout.requestLayout();
		checkBox.clearAnimation();
		checkBox.requestLayout();
	}

	public void refreshState(boolean showErrors){
		checkedState = checkBox.isChecked();

		// A ticked box always clears the error. An unticked box shows the error only when it is
		// required and showErrors is true; otherwise any existing error stays as it is.
		if(checkBox.isChecked()){
			clearError();
		} else {		//invalid state
			if(required && showErrors){
				showError(requiredMessage);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onFinishInflate(){
		if( !inflated ) {
			inflated = true;
			RelativeLayout.inflate(getContext(), R.layout.validating_check_box, this);
		}

		super.onFinishInflate();

		ButterKnife.bind(this);

		// With the checkbox's own state saving turned off, the Bundle written by
		// onSaveInstanceState is the only place the checked state is kept.
		checkBox.setSaveEnabled(false);

		bindListeners();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any state not written by this view's onSaveInstanceState is passed straight to the
		// parent.
		if (!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
			return;
		}

		Bundle strings = (Bundle) state;
		// If this changes the value, the change listener fires, refreshes the state and may show
		// an error.
		checkBox.setChecked(strings.getBoolean("com.toyotaconnected.share.CheckBox"));

		super.onRestoreInstanceState(strings.getParcelable("com.toyotaconnected.share.InstanceState"));
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		Bundle state = new Bundle();
		state.putBoolean("com.toyotaconnected.share.CheckBox", checkBox.isChecked());
		state.putParcelable("com.toyotaconnected.share.InstanceState", superState);

		return state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on this container are forwarded. The checkbox's return value decides
		// whether the event counts as consumed.
		if(v != this){
			return false;
		} else {
			return checkBox.onTouchEvent(event);
		}
	}

	/**
	 * A null argument throws on unboxing. refreshState is called explicitly because the change
	 * listener fires only when the value actually changes.
	 */
	public void setChecked(Boolean bool){
		checkBox.setChecked(bool);
		refreshState(true);
	}

	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		checkBox.setEnabled(enabled);
	}

	@Override
	public void setErrorEnabled(boolean enabled) {
		this.errorEnabled = enabled;
		textInputLayout.setErrorEnabled(enabled);
	}

	@Override
	public void setRequired(boolean required) {
		// The new value takes effect at the next refresh; an error already on screen is left as it
		// is.
		this.required = required;
	}
}
