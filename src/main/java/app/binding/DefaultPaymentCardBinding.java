/*
 * Binds a ConstraintLayout that holds a payment card icon and text, plus an add-to-calendar button
 * and its text. bind looks up the four ids in order and builds the holder only when all are
 * present. Otherwise it throws a NullPointerException that names the first id it cannot find.
 * There is no inflate method, so callers supply an already inflated tree.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class DefaultPaymentCardBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView defaultPaymentCardIcon;

    @NonNull
    public final TextView defaultPaymentCardText;

    @NonNull
    public final Button addToCalendarButton;

    @NonNull
    public final TextView addToCalendarText;

    /**
     * The parameters come in the order icon, text, button, label, which differs from the
     * assignment order below; callers must follow the declared order.
     */
    private DefaultPaymentCardBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView defaultPaymentCardIcon,
            @NonNull TextView defaultPaymentCardText,
            @NonNull Button addToCalendarButton,
            @NonNull TextView addToCalendarText
    ) {
        this.rootView = rootView;
        this.addToCalendarButton = addToCalendarButton;
        this.addToCalendarText = addToCalendarText;
        this.defaultPaymentCardIcon = defaultPaymentCardIcon;
        this.defaultPaymentCardText = defaultPaymentCardText;
    }

    @NonNull
    public static DefaultPaymentCardBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.default_payment_card_icon;
            ImageView defaultPaymentCardIcon = ViewBindings.findChildViewById(rootView, id);
            if (defaultPaymentCardIcon != null) {
                id = R.id.default_payment_card_text;
                TextView defaultPaymentCardText = ViewBindings.findChildViewById(rootView, id);
                if (defaultPaymentCardText != null) {
                    id = R.id.add_to_calendar_button;
                    Button addToCalendarButton = ViewBindings.findChildViewById(rootView, id);
                    // The last two lookups break out on null instead of nesting, but they reach
                    // the same throw, with id set to the failed lookup; for example,
                    // add_to_calendar_text is reported when only that view is absent.
                    if (addToCalendarButton == null) {
                        break missingId;
                    }
                    id = R.id.add_to_calendar_text;
                    TextView addToCalendarText = ViewBindings.findChildViewById(rootView, id);
                    if (addToCalendarText == null) {
                        break missingId;
                    }
                    // Throws ClassCastException if the root is not a ConstraintLayout.
                    return new DefaultPaymentCardBinding((ConstraintLayout) rootView, defaultPaymentCardIcon, defaultPaymentCardText,
                            addToCalendarButton, addToCalendarText);
                }
                // Reached when default_payment_card_text is missing; id still holds that view's
                // id.
                break missingId;
            }
        }
        // The message carries the resource's full name, built from the id of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
