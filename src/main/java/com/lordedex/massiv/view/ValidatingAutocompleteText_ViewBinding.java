/*
 * Binds a ValidatingAutocompleteText's input layout and autocomplete text fields by id within
 * source, and clears them again on unbind. A lookup throws if its id is absent or the view has a
 * different type. unbind nulls the stored target first, so calling it twice throws.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingAutocompleteText_ViewBinding implements Unbinder {
  private ValidatingAutocompleteText target;

  /**
   * Both ids come from the validating_autocomplete_text layout, so binding succeeds only after
   * that layout has been added to source.
   */
  public ValidatingAutocompleteText_ViewBinding(ValidatingAutocompleteText target, View source) {
    this.target = target;

    target.autocompleteTextInputLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'autocompleteTextInputLayout'", TextInputLayout.class);
    target.autocompleteText = Utils.findRequiredViewAsType(source, R.id.autocomplete_text, "field 'autocompleteText'", AutoCompleteTextView.class);
  }

  @Override 
  public void unbind() {
    ValidatingAutocompleteText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autocompleteTextInputLayout = null;
    target.autocompleteText = null;
  }
}
