/*
 * Binds ValidatingEditText's wrapper RelativeLayout, text input layout and edit text by id within
 * source, and nulls all three on unbind. Each lookup throws if its id is missing or the view has
 * another type. A second unbind throws because the stored target is cleared first.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingEditText_ViewBinding implements Unbinder {
  private ValidatingEditText target;

  public ValidatingEditText_ViewBinding(ValidatingEditText target, View source) {
    this.target = target;

    // The wrapper must be bound here, because setupView reads its parent to set the content
    // description.
    target.validatingEditTextRL = Utils.findRequiredViewAsType(source, R.id.validating_edit_text_rl, "field 'validatingEditTextRL'", RelativeLayout.class);
    target.editTextInputLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'editTextInputLayout'", TextInputLayout.class);
    target.textInputEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'textInputEditText'", TextInputEditText.class);
  }

  @Override 
  public void unbind() {
    ValidatingEditText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.validatingEditTextRL = null;
    target.editTextInputLayout = null;
    target.textInputEditText = null;
  }
}
