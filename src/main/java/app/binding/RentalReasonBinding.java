/*
 * Binds the rental-reason form, a ScrollView holding a reason text field, a vehicle thumbnail,
 * vehicle name and license text, and a submit button. inflate builds the tree and passes it to
 * bind. bind resolves each required child in a fixed order and throws a NullPointerException
 * naming the first id it cannot find. Only after all lookups succeed is the constructor called, so
 * every public field refers to a found view, and getRoot returns the ScrollView root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class RentalReasonBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final EditText editTextRentalReason;
    @NonNull
    public final ImageView ivVehicleThumbnailRentalReason;
    @NonNull
    public final DebouncingButton rentalReasonSubmitButton;
    @NonNull
    public final TextView textViewVehicleName;
    @NonNull
    public final TextView tvVehicleLicense;
    @NonNull
    public final LinearLayout vehicleTextLinearLayout;

    private RentalReasonBinding(@NonNull ScrollView rootView, @NonNull EditText editTextRentalReason,
                                @NonNull ImageView ivVehicleThumbnailRentalReason,
                                @NonNull DebouncingButton rentalReasonSubmitButton,
                                @NonNull ScrollView rentalReasonFragment, @NonNull TextView textViewVehicleName,
                                @NonNull LinearLayout topContent, @NonNull TextView tvVehicleLicense,
                                @NonNull LinearLayout vehicleTextLinearLayout) {
        this.rootView = rootView;
        this.editTextRentalReason = editTextRentalReason;
        this.ivVehicleThumbnailRentalReason = ivVehicleThumbnailRentalReason;
        this.rentalReasonSubmitButton = rentalReasonSubmitButton;
        this.textViewVehicleName = textViewVehicleName;
        this.tvVehicleLicense = tvVehicleLicense;
        this.vehicleTextLinearLayout = vehicleTextLinearLayout;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static RentalReasonBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate uses attach set to false so that the ScrollView root, not the parent, is
        // returned and bound. It adds the root to parent only when attachToParent is true, which
        // then requires a non-null parent.
        View root = inflater.inflate(R.layout.rental_reason_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RentalReasonBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // id is updated before every lookup, so a break carries the first missing view's id out of
        // the block. For example, if the text field and thumbnail are found but
        // rental_reason_submit_button is not, the error names that button, and the later vehicle
        // text views are not searched.
        missingId: {
            id = R.id.edit_text_rental_reason;
            EditText editTextRentalReason = ViewBindings.findChildViewById(rootView, id);
            if (editTextRentalReason == null) {
                break missingId;
            }

            id = R.id.iv_vehicle_thumbnail_rental_reason;
            ImageView ivVehicleThumbnailRentalReason = ViewBindings.findChildViewById(rootView, id);
            if (ivVehicleThumbnailRentalReason == null) {
                break missingId;
            }

            id = R.id.rental_reason_submit_button;
            DebouncingButton rentalReasonSubmitButton = ViewBindings.findChildViewById(rootView, id);
            if (rentalReasonSubmitButton == null) {
                break missingId;
            }

            // The root itself serves as the rental-reason view, so there is no id to check here.
            // It cannot trigger the missing-view error; the cast throws ClassCastException if the
            // root is not a ScrollView.
            ScrollView rentalReasonFragment = (ScrollView) rootView;

            id = R.id.text_view_vehicle_name;
            TextView textViewVehicleName = ViewBindings.findChildViewById(rootView, id);
            if (textViewVehicleName == null) {
                break missingId;
            }

            id = R.id.top_content;
            LinearLayout topContent = ViewBindings.findChildViewById(rootView, id);
            if (topContent == null) {
                break missingId;
            }

            id = R.id.tv_vehicle_license;
            TextView tvVehicleLicense = ViewBindings.findChildViewById(rootView, id);
            if (tvVehicleLicense == null) {
                break missingId;
            }

            // vehicle_text_linear_layout is the last check, so its id appears in the error only
            // when every earlier view in the sequence was found.
            id = R.id.vehicle_text_linear_layout;
            LinearLayout vehicleTextLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (vehicleTextLinearLayout == null) {
                break missingId;
            }

            // rootView is cast again here. It is the same object as rentalReasonFragment, so the
            // root reaches the constructor twice.
            return new RentalReasonBinding((ScrollView) rootView, editTextRentalReason,
                    ivVehicleThumbnailRentalReason, rentalReasonSubmitButton, rentalReasonFragment,
                    textViewVehicleName, topContent, tvVehicleLicense, vehicleTextLinearLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
