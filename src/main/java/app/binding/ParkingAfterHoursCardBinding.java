/*
 * Binds the after-hours access card to its title and access code text views. There is no inflate:
 * bind is given the card root that already exists, finds both children by id and casts the root to
 * CardView. If a child is absent, bind throws a NullPointerException carrying the missing id's
 * name.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;
import com.toyotaconnected.share.R;

/** Binds the after-hours access card of the parking details sheet, included as @id/parking_after_hours_access_card. */
public final class ParkingAfterHoursCardBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView afterHoursTitleText;

    @NonNull
    public final TextView accessCodeText;

    private ParkingAfterHoursCardBinding(@NonNull CardView rootView, @NonNull TextView afterHoursTitleText, @NonNull TextView accessCodeText) {
        this.rootView = rootView;
        this.afterHoursTitleText = afterHoursTitleText;
        this.accessCodeText = accessCodeText;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ParkingAfterHoursCardBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // The title is looked up before the access code, so a card lacking both reports
        // after_hours_title_text.
        missingId: {
            id = R.id.after_hours_title_text;
            TextView afterHoursTitleText = ViewBindings.findChildViewById(rootView, id);
            if (afterHoursTitleText == null) {
                break missingId;
            }

            id = R.id.access_code_text;
            TextView accessCodeText = ViewBindings.findChildViewById(rootView, id);
            if (accessCodeText == null) {
                break missingId;
            }

            // The cast needs the given root to be the CardView itself, not the sheet that includes
            // it.
            return new ParkingAfterHoursCardBinding((CardView) rootView, afterHoursTitleText, accessCodeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
