/*
 * Binds the location-request bottom sheet layout. inflate builds the view tree, and bind looks up
 * a button and two text views by id in a fixed order, failing with a NullPointerException that
 * names the first id it cannot find. The ConstraintLayout root is exposed through getRoot and the
 * button through a public field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class LocationWallBottomSheetBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DebouncingButton enableLocationAccess;

    private LocationWallBottomSheetBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull DebouncingButton enableLocationAccess,
                                           @NonNull TextView textViewDesc, @NonNull TextView textViewHeader) {
        this.rootView = rootView;
        this.enableLocationAccess = enableLocationAccess;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LocationWallBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // With attach set to false, inflate returns the layout's own root, which bind needs rather
        // than the parent; it is added by hand only when asked. Passing attachToParent as true
        // requires a non-null parent, since addView is called on it.
        View root = inflater.inflate(R.layout.location_wall_bottom_sheet_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LocationWallBottomSheetBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // id is set before each lookup, so after a break it still names the view that was missing.
        // For example, if the button exists but text_view_desc does not, the message ends with the
        // resource name of text_view_desc, and text_view_header is never searched.
        missingId: {
            id = R.id.enable_location_access;
            DebouncingButton enableLocationAccess = ViewBindings.findChildViewById(rootView, id);
            if (enableLocationAccess == null) {
                break missingId;
            }

            id = R.id.text_view_desc;
            TextView textViewDesc = ViewBindings.findChildViewById(rootView, id);
            if (textViewDesc == null) {
                break missingId;
            }

            id = R.id.text_view_header;
            TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
            if (textViewHeader == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other type throws
            // ClassCastException.
            return new LocationWallBottomSheetBinding((ConstraintLayout) rootView,
                    enableLocationAccess, textViewDesc, textViewHeader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
