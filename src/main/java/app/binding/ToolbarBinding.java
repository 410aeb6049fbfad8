/*
 * Wraps a view that is itself a Toolbar: bind checks that the view is non-null, casts it and
 * stores it, with no child lookups.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public final class ToolbarBinding {

    @NonNull
    public final Toolbar toolbar;

    private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // A null root throws NullPointerException with the message rootView; a view that is not a
        // Toolbar throws ClassCastException on the next line.
        Objects.requireNonNull(rootView, "rootView");
        Toolbar toolbar = (Toolbar) rootView;
        return new ToolbarBinding(toolbar, toolbar);
    }

}
