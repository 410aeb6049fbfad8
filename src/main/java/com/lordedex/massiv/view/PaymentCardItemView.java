/*
 * Shows one credit card as a list row with a brand icon, the last four digits, a default label, a
 * tag icon and a membership icon. The constructor inflates and binds the layout, then reads the
 * membership setting once. bindCard fills the row from a CreditCard and can be called again to
 * show another card.
 */
package com.lordedex.massiv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.CreditCard;
import com.lordedex.api.interfaces.Lordedex;
import com.toyotaconnected.share.R;

import app.config.CalendarDialogHelper;

public class PaymentCardItemView extends RelativeLayout {

    @BindView(R.id.payment_card_icon)
    ImageView cardIconView;
    @BindView(R.id.payment_card_last_four)
    TextView lastFourView;
    @BindView(R.id.payment_card_default)
    TextView defaultView;
    @BindView(R.id.payment_card_tag_icon)
    ImageView cardTagIcon;
    @BindView(R.id.payment_card_membership_icon)
    ImageView membershipIcon;
    /**
     * Cached at construction. It stays false if reading the setting throws, which hides the
     * membership icon for every card.
     */
    private boolean membershipsEnabled = false;

    public PaymentCardItemView(Context context) {
        super(context);
        inflateLayout();
        try {
            this.membershipsEnabled = Lordedex.Companion.getInstance().getSettings().getMembershipsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindCard(CreditCard card) {
        lastFourView.setText(card.getLastFourDigits());
        cardIconView.setImageResource(CalendarDialogHelper.CreditCardType.getCardIcon(card.getCardType()));
        // The label is built on each bind from two string resources, one formatted into the other,
        // and shown only for the card in use.
        defaultView.setText(getResources().getString(R.string.default_payment_card_wrapper, getResources().getString(R.string.payment_type_default)));
        defaultView.setVisibility(card.getInUse() ? VISIBLE : GONE);

        cardTagIcon.setImageResource(CalendarDialogHelper.getCardTagIcon(card.getCardTag()));
        // Hidden if either memberships are disabled or the card is not a membership card; both
        // must hold for VISIBLE.
        membershipIcon.setVisibility(!membershipsEnabled || !card.isMembership() ? GONE : VISIBLE);
    }

    /**
     * Inflates with attachToRoot true, then binds the annotated fields against the result. This
     * must run before bindCard, and the constructor ensures it does.
     */
    public void inflateLayout() {
        ButterKnife.bind(this, LayoutInflater.from(getContext())
                .inflate(R.layout.payment_card_item_view, this, true));
    }
}
