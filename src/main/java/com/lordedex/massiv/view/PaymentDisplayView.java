/*
 * Shows one payment line of a rental as two text views, a label and an amount. The constructor
 * inflates and binds the layout. setDisplay copies both values from a Rental.PaymentDisplay.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.Rental;
import com.toyotaconnected.share.R;

public class PaymentDisplayView extends RelativeLayout {


    @BindView(5541)
    TextView textViewDisplay;

    @BindView(5540)
    TextView textViewAmount;

    public PaymentDisplayView(Context context) {
        super(context);
        inflateLayout();
    }

    /**
     * paymentDisplay must be non-null; getDisplay fills the first view and getAmount the second.
     */
    public void setDisplay(Rental.PaymentDisplay paymentDisplay) {

        textViewDisplay.setText(paymentDisplay.getDisplay());
        textViewAmount.setText(paymentDisplay.getAmount());

    }

    void inflateLayout() {
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.payment_display_layout, this, true));
    }
}
