/*
 * Wraps the outage banner, itself a single TextView, as a typed root with no children to bind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/** Binds the outage banner of the status banners: a single TextView. */
public final class OutageBannerBinding {

    @NonNull
    private final TextView rootView;

    private OutageBannerBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static OutageBannerBinding bind(@NonNull View rootView) {
        // Only the cast is checked; any root other than a TextView throws ClassCastException here.
        return new OutageBannerBinding((TextView) rootView);
    }
}
