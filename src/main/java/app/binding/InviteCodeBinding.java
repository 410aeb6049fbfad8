/*
 * Wraps the invite-code block, whose root must be a LinearLayout, without binding any of its child
 * views.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.toyotaconnected.share.R;

/** Binds the invite-code block of the user info card, included as @id/invite_code_view. */
public final class InviteCodeBinding {
    @NonNull
    private final LinearLayout rootView;

    private InviteCodeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InviteCodeBinding bind(@NonNull View rootView) {
        // A null root is rejected with a NullPointerException whose message is just "rootView",
        // before the cast below can run.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new InviteCodeBinding((LinearLayout) rootView);
    }
}
