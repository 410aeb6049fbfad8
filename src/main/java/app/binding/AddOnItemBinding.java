/*
 * Turns one inflated add-on card into typed references to its card container, name, rate and terms
 * views. Both inflate overloads end in bind, which checks the four children in order. If all
 * exist, bind casts the root to LinearLayout and builds the binding; otherwise the first missing
 * child raises a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.toyotaconnected.share.R;

/** Binds one add-on card: its name, rate and terms link. */
public final class AddOnItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout card;

    @NonNull
    public final TextView displayName;

    @NonNull
    public final TextView rateDisplay;

    @NonNull
    public final TextView tnc;

    private AddOnItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout card, @NonNull TextView displayName, @NonNull TextView rateDisplay, @NonNull TextView tnc) {
        this.rootView = rootView;
        this.card = card;
        this.displayName = displayName;
        this.rateDisplay = rateDisplay;
        this.tnc = tnc;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddOnItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, leaving the caller to add the root to a
        // container later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddOnItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so inflate returns the card's own root for bind; with
        // attachToParent true the view is added to the parent by hand, and the parent must then be
        // non-null.
        View root = inflater.inflate(R.layout.add_on_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AddOnItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Lookups run card, display_name, rate_display, tnc; e.g. with display_name absent, card
        // is found, id becomes R.id.display_name, and the break skips the remaining lookups and
        // the constructor.
        missingId: {
            id = R.id.card;
            LinearLayout card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.display_name;
            TextView displayName = ViewBindings.findChildViewById(rootView, id);
            if (displayName == null) {
                break missingId;
            }

            id = R.id.rate_display;
            TextView rateDisplay = ViewBindings.findChildViewById(rootView, id);
            if (rateDisplay == null) {
                break missingId;
            }

            id = R.id.tnc;
            TextView tnc = ViewBindings.findChildViewById(rootView, id);
            if (tnc == null) {
                break missingId;
            }

            return new AddOnItemBinding((LinearLayout) rootView, card, displayName, rateDisplay, tnc);
        }
        // The full resource name, like package:id/tnc, is what the error message reports.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
