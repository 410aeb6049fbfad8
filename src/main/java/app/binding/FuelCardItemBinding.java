/*
 * Binds one fuel card row to its vendor image, last-four-digits text, PIN label and PINs. Both
 * inflate overloads lead to bind, which finds the four children in order and casts the root to
 * LinearLayout. The first missing child ends in a NullPointerException carrying its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.toyotaconnected.share.R;

/** Binds one fuel card row: vendor image, last four digits, PIN label and PINs. */
public final class FuelCardItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView vendorImage;

    @NonNull
    public final TextView lastFourDigits;

    @NonNull
    public final TextView pinInfo;

    @NonNull
    public final TextView pins;

    private FuelCardItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView vendorImage, @NonNull TextView lastFourDigits, @NonNull TextView pinInfo, @NonNull TextView pins) {
        this.rootView = rootView;
        this.vendorImage = vendorImage;
        this.lastFourDigits = lastFourDigits;
        this.pinInfo = pinInfo;
        this.pins = pins;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FuelCardItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent, for callers that add the row to a container
        // themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FuelCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps the return value the row's root so that bind receives it;
        // addView then attaches it by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.fuel_card_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FuelCardItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Checks run vendor_image, last_four_digits, pin_info, pins; e.g. a row lacking pin_info
        // passes two lookups, sets id to R.id.pin_info and breaks before pins is ever searched.
        missingId: {
            id = R.id.vendor_image;
            ImageView vendorImage = ViewBindings.findChildViewById(rootView, id);
            if (vendorImage == null) {
                break missingId;
            }

            id = R.id.last_four_digits;
            TextView lastFourDigits = ViewBindings.findChildViewById(rootView, id);
            if (lastFourDigits == null) {
                break missingId;
            }

            id = R.id.pin_info;
            TextView pinInfo = ViewBindings.findChildViewById(rootView, id);
            if (pinInfo == null) {
                break missingId;
            }

            id = R.id.pins;
            TextView pins = ViewBindings.findChildViewById(rootView, id);
            if (pins == null) {
                break missingId;
            }

            // Reached only when all four lookups returned views; the cast fails with
            // ClassCastException if the row's root is not a LinearLayout.
            return new FuelCardItemBinding((LinearLayout) rootView, vendorImage, lastFourDigits, pinInfo, pins);
        }
        // Only a break reaches here, so id is always the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
