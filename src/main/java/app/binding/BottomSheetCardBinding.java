/*
 * Binds a card made of an included divider, a description and a title under a CardView root. There
 * is no inflate method, so callers pass an already inflated tree to bind. bind checks the divider,
 * description and title in that order. It throws a NullPointerException that names the first id it
 * does not find.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class BottomSheetCardBinding {

    @NonNull
    private final CardView rootView;

    @NonNull
    public final SingleViewBinding divider;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView title;

    private BottomSheetCardBinding(
            @NonNull CardView rootView,
            @NonNull SingleViewBinding divider,
            @NonNull TextView description,
            @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.divider = divider;
        this.description = description;
        this.title = title;
    }

    @NonNull
    public static BottomSheetCardBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.bottomsheet_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider != null) {
                // The divider id marks an included layout, so SingleViewBinding.bind binds that
                // view's own children before the remaining lookups run.
                SingleViewBinding dividerBinding = SingleViewBinding.bind(divider);
                id = R.id.description;
                TextView description = ViewBindings.findChildViewById(rootView, id);
                if (description != null) {
                    // The title id comes from another package's R class; only its integer value
                    // matters to findChildViewById.
                    id = butterknife.R.id.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        // Throws ClassCastException if the root is not a CardView.
                        return new BottomSheetCardBinding((CardView) rootView, dividerBinding, description, title);
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // The message carries the full resource name of the failed id, for example
        // bottomsheet_divider when the divider is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }
}
