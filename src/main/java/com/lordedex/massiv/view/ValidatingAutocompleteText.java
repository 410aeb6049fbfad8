/*
 * A validating text field whose editor is an AutoCompleteTextView inside a TextInputLayout.
 * onFinishInflate adds the validating_autocomplete_text layout to this view and binds its two
 * children with ButterKnife. setupView then hands those children to the inherited editText and
 * textInputLayout fields before the parent's setup runs.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.toyotaconnected.share.R;

public class ValidatingAutocompleteText extends ValidatingTextView {

    public interface OnStopAutocompleteListener {

    }

    @BindView(R.id.text_input_layout)
    TextInputLayout autocompleteTextInputLayout;

    @BindView(R.id.autocomplete_text)
    AutoCompleteTextView autocompleteText;

    public ValidatingAutocompleteText(Context context) {
        super(context);
    }

    public ValidatingAutocompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void setupView(){
        editText = autocompleteText;
        textInputLayout = autocompleteTextInputLayout;

        super.setupView();
    }

    @Override
    public void onFinishInflate() {
        // The dirty flag stops a repeated onFinishInflate from adding the layout's children a
        // second time.
        if( !dirty ) {
            dirty = true;
            RelativeLayout.inflate(getContext(), R.layout.validating_autocomplete_text, this);
        }

        super.onFinishInflate();

        // Binding must follow inflation, because the bound ids exist only in the inflated layout.
        ButterKnife.bind(this);

        setupView();
    }

    public void setOnStopAutocompleteListener(OnStopAutocompleteListener listener){
    }
}
