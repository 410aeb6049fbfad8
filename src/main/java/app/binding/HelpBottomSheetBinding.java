/*
 * Binds the help bottom sheet, a ConstraintLayout with close and customer-support
 * DebouncingButtons and a title and subtitle. inflate builds the tree and passes it to bind. bind
 * checks the four ids in order and throws a NullPointerException that names the first missing one.
 * Only the two buttons and the root are exposed to callers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class HelpBottomSheetBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DebouncingButton closeButton;

    @NonNull
    public final DebouncingButton customerSupportButton;

    /**
     * Private; bind is its only caller and passes views it has already null-checked.
     */
    private HelpBottomSheetBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull DebouncingButton closeButton,
            @NonNull DebouncingButton customerSupportButton,
            @NonNull TextView helpSubtitle,
            @NonNull TextView helpTitle
    ) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.customerSupportButton = customerSupportButton;
    }

    @NonNull
    public static HelpBottomSheetBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.close_button;
            DebouncingButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton != null) {
                id = R.id.customer_support_button;
                DebouncingButton customerSupportButton = ViewBindings.findChildViewById(rootView, id);
                if (customerSupportButton != null) {
                    // The subtitle and title are required even though the binding has no field for
                    // them, so removing either one from the layout makes bind throw.
                    id = R.id.help_subtitle;
                    TextView helpSubtitle = ViewBindings.findChildViewById(rootView, id);
                    if (helpSubtitle != null) {
                        id = R.id.help_title;
                        TextView helpTitle = ViewBindings.findChildViewById(rootView, id);
                        if (helpTitle != null) {
                            // Throws ClassCastException if the root is not a ConstraintLayout.
                            return new HelpBottomSheetBinding((ConstraintLayout) rootView, closeButton, customerSupportButton, helpSubtitle, helpTitle);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * This is the only inflate overload; pass a null parent and false to inflate without a
     * container.
     */
    @NonNull
    public static HelpBottomSheetBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false, so the inflater returns the layout's own root, which bind
        // expects; when a parent is given, the root's layout params are built for that parent.
        View root = inflater.inflate(R.layout.help_bottom_sheet, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
