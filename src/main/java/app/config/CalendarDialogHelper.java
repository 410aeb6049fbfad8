package app.config;

import com.lordedex.api.impl.responses.CreditCard;
import com.toyotaconnected.share.R;

/**
 * Payment-card display helpers: the icon of a card's type and of its tag.
 */
public class CalendarDialogHelper {

    /**
     * The card types the app shows, by the display name the backend sends as the card type.
     */
    public enum CreditCardType {
        VISA("Visa", R.drawable.ico_card_visa),
        MASTERCARD("MasterCard", R.drawable.ico_card_mastercard),
        AMEX("American Express", R.drawable.ico_card_amex),
        DISCOVER("Discover", R.drawable.ico_card_discover);

        private final String displayName;
        private final int iconRes;

        CreditCardType(String displayName, int iconRes) {
            this.displayName = displayName;
            this.iconRes = iconRes;
        }

        /**
         * The type's icon; a type not listed gets the generic card icon.
         */
        public static int getCardIcon(String cardType) {
            if (cardType != null) {
                for (CreditCardType type : values()) {
                    if (type.displayName.equalsIgnoreCase(cardType) || type.name().equalsIgnoreCase(cardType)) {
                        return type.iconRes;
                    }
                }
            }
            return R.drawable.ico_credit_card;
        }
    }

    /**
     * A business card shows the business tag; any other card the personal one.
     */
    public static int getCardTagIcon(CreditCard.CardTag cardTag) {
        return cardTag == CreditCard.CardTag.BUSINESS ? R.drawable.ico_tag_business : R.drawable.ico_tag_personal;
    }

    /**
     * Shows the add-to-calendar button and its label; the button opens the device's calendar with
     * the event filled in.
     */
    public static void showAddToCalendar(android.content.Context context,
            app.torretix.CalendarRentalDetailsViewModel.CalendarEvent event,
            android.view.View button, android.widget.TextView text) {
        if (context == null) {
            return;
        }
        button.setVisibility(android.view.View.VISIBLE);
        text.setVisibility(android.view.View.VISIBLE);
        button.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_INSERT)
                    .setData(android.provider.CalendarContract.Events.CONTENT_URI)
                    .putExtra(android.provider.CalendarContract.Events.TITLE, event.getTitle())
                    .putExtra(android.provider.CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                    .putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getBegin().getTime())
                    .putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        });
    }

    /**
     * The card the customer pays with: the one in use, or null when none is (or no list is loaded).
     */
    public static CreditCard getDefaultCard(java.util.List<CreditCard> cards) {
        if (cards != null) {
            for (CreditCard card : cards) {
                if (card.getInUse()) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Shows a card as its type's icon and its last four digits; without a card, the prompt to add one.
     */
    public static void showCard(android.content.Context context, CreditCard card, android.widget.ImageView icon, android.widget.TextView text) {
        if (card == null) {
            icon.setImageResource(R.drawable.ico_credit_card);
            text.setText(context.getString(R.string.no_credit_card_in_use));
        } else {
            icon.setImageResource(CreditCardType.getCardIcon(card.getCardType()));
            text.setText(context.getString(R.string.credit_card_last_four, card.getLastFourDigits()));
        }
    }
}
