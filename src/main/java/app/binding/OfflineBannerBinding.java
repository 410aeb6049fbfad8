/*
 * Wraps the offline banner, a lone TextView, so that it can be reached as a typed root.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binds the offline banner of the status banners: a single TextView. */
public final class OfflineBannerBinding {

    @NonNull
    private final TextView rootView;

    private OfflineBannerBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static OfflineBannerBinding bind(@NonNull View rootView) {
        // No child lookups are made; a root that is not a TextView fails here with
        // ClassCastException.
        return new OfflineBannerBinding((TextView) rootView);
    }
}
