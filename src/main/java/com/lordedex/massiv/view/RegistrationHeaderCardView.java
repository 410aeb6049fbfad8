/*
 * A card header that shows a step indicator and a description. Each constructor inflates and binds
 * the layout right away, so setHeaderText can be called as soon as the card exists.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toyotaconnected.share.R;

public class RegistrationHeaderCardView extends CardView {

    @BindView(R.id.registration_header_step_indicator)
    TextView registrationHeaderIndicatorText;

    @BindView(R.id.registration_header_description)
    TextView registrationHeaderDescriptionText;

    public RegistrationHeaderCardView(Context context) {
        super(context);
        // Both constructors inflate, so the card works whether it is built in code or from XML.
        initViews();
    }

    public RegistrationHeaderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        // attachToRoot set to true makes the inflated views children of this card, which lets
        // ButterKnife bind them.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.registration_header_card_view, this, true));

    }

    public void setHeaderText(String indicatorText, String headerText) {
        registrationHeaderIndicatorText.setText(indicatorText);
        registrationHeaderDescriptionText.setText(headerText);
    }

}
