/*
 * Ties the contact_support_type layout to typed fields. Both inflate overloads build the row and
 * pass its root to bind, which finds the icon and the title by id and throws a
 * NullPointerException naming the first one missing. The root is cast to LinearLayout, so the
 * layout's root element must be one.
 */
package databinding;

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

/** Binds one contact-support row: icon and title. */
public final class ContactSupportTypeBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivContactSupportType;

    @NonNull
    public final TextView tvContactSupportType;

    private ContactSupportTypeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivContactSupportType, @NonNull TextView tvContactSupportType) {
        this.rootView = rootView;
        this.ivContactSupportType = ivContactSupportType;
        this.tvContactSupportType = tvContactSupportType;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContactSupportTypeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the row is inflated detached, without layout params from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactSupportTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false and added by hand afterwards; when attachToParent is
        // true, parent must not be null or addView throws.
        View root = inflater.inflate(R.layout.contact_support_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactSupportTypeBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // id is set before each lookup, so after a break it still holds the id that was not
            // found.
            id = R.id.iv_contact_support_type;
            ImageView ivContactSupportType = ViewBindings.findChildViewById(rootView, id);
            if (ivContactSupportType == null) {
                break missingId;
            }

            id = R.id.tv_contact_support_type;
            TextView tvContactSupportType = ViewBindings.findChildViewById(rootView, id);
            if (tvContactSupportType == null) {
                break missingId;
            }

            return new ContactSupportTypeBinding((LinearLayout) rootView, ivContactSupportType, tvContactSupportType);
        }
        // Turns the numeric id into its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
