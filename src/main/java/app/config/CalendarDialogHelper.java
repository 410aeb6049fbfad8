package app.config;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.braintreepayments.api.CardClient;
import com.braintreepayments.api.CardDeclinedException;
import com.lordedex.api.impl.responses.CreditCard;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.massiv.activity.ActivityHost;
import com.lordedex.massiv.bean.CreditCardInput;
import com.toyotaconnected.share.R;

import kotlin.Unit;

/**
 * Payment-card helpers: the icon of a card's type and of its tag, the type a card number belongs
 * to, and adding a card: the card processor turns the card into a token, which the backend stores.
 */
public class CalendarDialogHelper {

    /**
     * The card types the app shows, by the display name the backend sends as the card type.
     */
    public enum CreditCardType {
        VISA("Visa", R.drawable.ico_card_visa, "4\\d*", 16, 3),
        MASTERCARD("MasterCard", R.drawable.ico_card_mastercard, "(5[1-5]|2[2-7])\\d*", 16, 3),
        AMEX("American Express", R.drawable.ico_card_amex, "3[47]\\d*", 15, 4),
        DISCOVER("Discover", R.drawable.ico_card_discover, "6(011|5)\\d*", 16, 3),
        UNKNOWN("", R.drawable.ico_credit_card, "\\d*", 19, 4);

        private final String displayName;
        private final int iconRes;
        private final String numberPattern;
        private final int maxLength;
        private final int cvvMaxLength;

        CreditCardType(String displayName, int iconRes, String numberPattern, int maxLength, int cvvMaxLength) {
            this.displayName = displayName;
            this.iconRes = iconRes;
            this.numberPattern = numberPattern;
            this.maxLength = maxLength;
            this.cvvMaxLength = cvvMaxLength;
        }

        public int getDrawableId() {
            return iconRes;
        }

        /** The most digits a number of this type has. */
        public int getMaxLength() {
            return maxLength;
        }

        public int getCvvMaxLength() {
            return cvvMaxLength;
        }

        /** The type whose number prefix [cardNumber] (digits only) starts with; UNKNOWN for none. */
        public static CreditCardType getCreditCardType(String cardNumber) {
            if (cardNumber != null && !cardNumber.isEmpty()) {
                for (CreditCardType type : values()) {
                    if (type != UNKNOWN && cardNumber.matches(type.numberPattern)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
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

    /** The label of a card tag, as the tag spinner shows it. */
    public static String getCardTagName(Context context, CreditCard.CardTag cardTag) {
        return context.getString(cardTag == CreditCard.CardTag.BUSINESS ? R.string.b2b_profile_switcher_business : R.string.b2b_profile_switcher_personal);
    }

    /** The tag whose label is [name]; an unknown label is the personal tag. */
    public static CreditCard.CardTag getCardTag(Context context, String name) {
        for (CreditCard.CardTag tag : CreditCard.CardTag.values()) {
            if (getCardTagName(context, tag).equals(name)) {
                return tag;
            }
        }
        return CreditCard.CardTag.PERSONAL;
    }

    /**
     * Adds the card: the card processor checks it and hands back a token (with the authorization
     * the backend gives), and the backend stores the card under that token. A declined card or a
     * failed request is shown on [activity] and reported to [listener].
     */
    public void addCard(Fragment fragment, Activity activity, CreditCardInput input, ActivityHost.SubmitListener listener) {
        Lordedex lordedex = Lordedex.Companion.getInstance();
        lordedex.getCreditCardAuth(error -> {
            fail(activity, error.getMessage(), listener);
            return Unit.INSTANCE;
        }, auth -> {
            String token;
            try {
                token = new CardClient(auth.getClientToken() == null ? "" : auth.getClientToken())
                        .tokenize(input.getCardNumber(), input.getExpirationDate(), input.getCvv());
            } catch (CardDeclinedException e) {
                fail(activity, e.getMessage(), listener);
                return Unit.INSTANCE;
            }
            lordedex.addPaymentCard(activity, token, input.isDefault(), input.getCardTag(), error -> {
                fail(activity, error.getMessage(), listener);
                return Unit.INSTANCE;
            }, card -> {
                listener.onSuccess();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /** The answer of the processor's browser switch: true when the card was added. */
    public boolean handleResult(Activity activity, int resultCode, android.content.Intent data) {
        return resultCode == Activity.RESULT_OK;
    }

    private static void fail(Activity activity, String message, ActivityHost.SubmitListener listener) {
        if (activity instanceof com.lordedex.massiv.activity.BaseActivity) {
            ((com.lordedex.massiv.activity.BaseActivity) activity).hideProgress();
            ((com.lordedex.massiv.activity.BaseActivity) activity).showMessage(message);
        }
        listener.onFailure();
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
