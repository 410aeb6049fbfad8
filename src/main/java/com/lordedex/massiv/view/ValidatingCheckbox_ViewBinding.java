/*
 * Binds ValidatingCheckbox's text input layout and checkbox fields from source by id, and nulls
 * them on unbind. A second unbind call throws.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingCheckbox_ViewBinding implements Unbinder {
  private ValidatingCheckbox target;

  /**
   * Either lookup throws if its id is missing or the view has another type, so binding works only
   * after the checkbox layout has been added to source.
   */
  public ValidatingCheckbox_ViewBinding(ValidatingCheckbox target, View source) {
    this.target = target;

    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.validating_check_box_layout, "field 'textInputLayout'", TextInputLayout.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
  }

  @Override 
  public void unbind() {
    ValidatingCheckbox target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textInputLayout = null;
    target.checkBox = null;
  }
}
