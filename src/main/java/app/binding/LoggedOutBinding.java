/*
 * Checks that an already inflated logged-out layout contains its icon view and wraps its
 * RelativeLayout root, which getRoot returns. There is no inflate here, so the caller must supply
 * the view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class LoggedOutBinding {
    @NonNull
    private final RelativeLayout rootView;

    private LoggedOutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLoggedOutIcon) {
        this.rootView = rootView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoggedOutBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.iv_logged_out_icon;
            ImageView ivLoggedOutIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivLoggedOutIcon == null) {
                break missingId;
            }

            return new LoggedOutBinding((RelativeLayout) rootView, ivLoggedOutIcon);
        }
        // getResourceName turns the numeric id into a readable name for the message, and throws
        // Resources.NotFoundException if the id is unknown to the view's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
