/*
 * Ties the scan_license layout to typed fields: inflate builds it and bind looks up the scan
 * button by id, returning a binding that holds the button and the root, cast to LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

/** Binds the licence step's scan prompt: its text and the scan button. */
public final class ScanLicenseBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final DebouncingButton buttonScanLicense;

    private ScanLicenseBinding(@NonNull LinearLayout rootView, @NonNull DebouncingButton buttonScanLicense) {
        this.rootView = rootView;
        this.buttonScanLicense = buttonScanLicense;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScanLicenseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; when attachToParent is true the root is added to parent by hand, and
        // parent must then be non-null.
        View root = inflater.inflate(R.layout.scan_license, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanLicenseBinding bind(@NonNull View rootView) {
        // With a single view to find, the missing-view check is inline rather than a labelled
        // block; the NullPointerException names the button's id.
        int id = R.id.button_scan_license;
        DebouncingButton buttonScanLicense = ViewBindings.findChildViewById(rootView, id);
        if (buttonScanLicense == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ScanLicenseBinding((LinearLayout) rootView, buttonScanLicense);
    }
}
