/*
 * A checkbox that styles itself when built: italic text, a custom button drawable and extra top
 * and bottom padding. It also widens the gap between the box and its text. Both padding values
 * come from integer resources in dp, converted to pixels with the screen density.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.toyotaconnected.share.R;

public class RateCheckBox extends AppCompatCheckBox {

    public RateCheckBox(Context context) {
        super(context);
        applyStyle();
    }
    private void applyStyle() {

        setTypeface(getTypeface(), Typeface.ITALIC);

        setButtonDrawable(R.drawable.rating_checkbox);


        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to the nearest pixel. For example, 5 at density 1.5
        // gives 7.5 + 0.5 = 8.0, which is 8.
        int verticalTopBottomPadding = (int) (getContext().getResources().getInteger(R.integer.rate_checkbox_top_bottom_padding) * scale + 0.5f);

        // The extra space is added to the existing top and bottom padding, and left and right are
        // kept as they were.
        setPadding(getPaddingLeft(),
                getPaddingTop() + verticalTopBottomPadding,
                getPaddingRight(),
                getPaddingBottom() + verticalTopBottomPadding);
    }

    @Override
    public int getCompoundPaddingLeft() {
        final float scale = getResources().getDisplayMetrics().density;

        // Recomputed on every call and added to the base left compound padding, which moves the
        // text further from the checkbox drawable.
        int imagePadding = (int) (getContext().getResources().getInteger(R.integer.rate_checkbox_image_to_text_padding) * scale + 0.5f);

        return super.getCompoundPaddingLeft() + imagePadding;
    }
}
