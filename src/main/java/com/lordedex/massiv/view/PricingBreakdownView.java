/*
 * Holds bound references to the base rate, taxes and total text views and to the row container of
 * each. The constructor inflates the pricing breakdown layout into this view and binds all six.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toyotaconnected.share.R;

public class PricingBreakdownView extends RelativeLayout {


    @BindView(6099)
    TextView tvPricingBase;

    @BindView(5293)
    RelativeLayout layoutBaseRate;

    @BindView(6108)
    TextView tvPricingTaxes;

    @BindView(5320)
    RelativeLayout layoutTaxes;

    @BindView(6109)
    TextView tvPricingTotal;

    @BindView(5323)
    RelativeLayout layoutTotal;


    public PricingBreakdownView(Context context) {
        super(context);
        inflateLayout();
    }

    /**
     * attachToRoot is true, so the layout's views become children of this RelativeLayout before
     * binding looks them up.
     */
    public void inflateLayout() {
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.pricing_breakdown_view, this, true));
    }
}
