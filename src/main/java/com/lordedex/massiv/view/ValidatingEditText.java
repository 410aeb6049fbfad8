/*
 * A validating text field built on a Material TextInputEditText inside a TextInputLayout.
 * onFinishInflate adds validating_edit_text once and binds its views. setupView then assigns the
 * shared editText and textInputLayout fields, sets the editor's content description and hands off
 * to the parent's setup.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingEditText extends ValidatingTextView {

	@BindView(R.id.validating_edit_text_rl)
	RelativeLayout validatingEditTextRL;
	@BindView(R.id.text_input_layout)
	TextInputLayout editTextInputLayout;
	@BindView(R.id.edit_text)
	TextInputEditText textInputEditText;

	public ValidatingEditText(Context context) {
		super(context);
	}

	public ValidatingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void setupView(){
		editText = textInputEditText;
		textInputLayout = editTextInputLayout;

		// Use the parent's resource entry name as the edit text's content description
		ValidatingTextView parent = (ValidatingTextView) validatingEditTextRL.getParent();
		if (parent.getId() != View.NO_ID) {
			try {
				String resourceName = parent.getResources().getResourceName(parent.getId());
				// The description is whatever follows the first slash, so an id named app:id/phone
				// gives the description phone. If the lookup fails, the exception is caught and
				// the description stays unset.
				if (resourceName != null && resourceName.contains("/")) {
					editText.setContentDescription(resourceName.substring(resourceName.indexOf("/") + 1));
				}
			} catch (Exception e) {

			}

		}

		super.setupView();
	}

	@Override
	public void onFinishInflate(){
		if( !dirty ) {
			dirty = true;
			RelativeLayout.inflate(getContext(), R.layout.validating_edit_text, this);
		}

		super.onFinishInflate();

		ButterKnife.bind(this);

		setupView();
	}
}
