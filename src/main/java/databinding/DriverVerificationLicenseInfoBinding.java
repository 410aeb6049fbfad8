/*
 * Ties the driver_verification_license_info layout to typed fields: the submit button, the
 * disclaimer text and five ValidatingEditText fields for name, number, expiry, date of birth and
 * issuing state. inflate builds the form and hands its root to bind, which looks the seven views
 * up in a fixed order and throws a NullPointerException naming the first id it cannot find. Only
 * the three-argument inflate exists here. The root is cast to LinearLayout, so the layout's root
 * element must be one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.ValidatingEditText;
import com.toyotaconnected.share.R;

/** Binds the driver's licence form: its five fields, the disclaimer and the submit button. */
public final class DriverVerificationLicenseInfoBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final DebouncingButton buttonSubmitDriverInfo;

    @NonNull
    public final TextView tvDriverLicenseDisclaimer;

    @NonNull
    public final ValidatingEditText etDriverVerificationLicenseName;

    @NonNull
    public final ValidatingEditText etDriverVerificationLicenseNumber;

    @NonNull
    public final ValidatingEditText etDriverVerificationLicenseExp;

    @NonNull
    public final ValidatingEditText etDriverVerificationLicenseDob;

    @NonNull
    public final ValidatingEditText etDriverVerificationLicenseState;

    private DriverVerificationLicenseInfoBinding(@NonNull LinearLayout rootView, @NonNull DebouncingButton buttonSubmitDriverInfo,
            @NonNull TextView tvDriverLicenseDisclaimer, @NonNull ValidatingEditText etDriverVerificationLicenseName,
            @NonNull ValidatingEditText etDriverVerificationLicenseNumber, @NonNull ValidatingEditText etDriverVerificationLicenseExp,
            @NonNull ValidatingEditText etDriverVerificationLicenseDob, @NonNull ValidatingEditText etDriverVerificationLicenseState) {
        this.rootView = rootView;
        this.buttonSubmitDriverInfo = buttonSubmitDriverInfo;
        this.tvDriverLicenseDisclaimer = tvDriverLicenseDisclaimer;
        this.etDriverVerificationLicenseName = etDriverVerificationLicenseName;
        this.etDriverVerificationLicenseNumber = etDriverVerificationLicenseNumber;
        this.etDriverVerificationLicenseExp = etDriverVerificationLicenseExp;
        this.etDriverVerificationLicenseDob = etDriverVerificationLicenseDob;
        this.etDriverVerificationLicenseState = etDriverVerificationLicenseState;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DriverVerificationLicenseInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached and then added by hand when attachToParent is true; parent must be
        // non-null in that case, or addView throws.
        View root = inflater.inflate(R.layout.driver_verification_license_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DriverVerificationLicenseInfoBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // Each step sets id before its lookup, so a break leaves id at the view that was
            // missing; a layout lacking both the button and a field reports only the button.
            id = R.id.button_submit_driver_info;
            DebouncingButton buttonSubmitDriverInfo = ViewBindings.findChildViewById(rootView, id);
            if (buttonSubmitDriverInfo == null) {
                break missingId;
            }

            id = R.id.tv_driver_license_disclaimer;
            TextView tvDriverLicenseDisclaimer = ViewBindings.findChildViewById(rootView, id);
            if (tvDriverLicenseDisclaimer == null) {
                break missingId;
            }

            id = R.id.et_driver_verification_license_name;
            // The locals for the five fields have short names; they reach the public fields by
            // their position in the constructor call below.
            ValidatingEditText name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.et_driver_verification_license_number;
            ValidatingEditText number = ViewBindings.findChildViewById(rootView, id);
            if (number == null) {
                break missingId;
            }

            id = R.id.et_driver_verification_license_exp;
            ValidatingEditText expiration = ViewBindings.findChildViewById(rootView, id);
            if (expiration == null) {
                break missingId;
            }

            id = R.id.et_driver_verification_license_dob;
            ValidatingEditText dateOfBirth = ViewBindings.findChildViewById(rootView, id);
            if (dateOfBirth == null) {
                break missingId;
            }

            id = R.id.et_driver_verification_license_state;
            ValidatingEditText state = ViewBindings.findChildViewById(rootView, id);
            if (state == null) {
                break missingId;
            }

            // The five ValidatingEditText arguments share one type, so their order must follow the
            // constructor's parameters exactly: swapping two would still compile and bind the
            // wrong field.
            return new DriverVerificationLicenseInfoBinding((LinearLayout) rootView, buttonSubmitDriverInfo, tvDriverLicenseDisclaimer,
                    name, number, expiration, dateOfBirth, state);
        }
        // getResourceName gives the id's package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
