/*
 * Binds a RelativeLayout container holding a single ReservationView. inflate builds the tree, and
 * bind finds the reservation view by id or throws a NullPointerException naming it. The binding
 * exposes both that view and the root, which getRoot returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.ReservationView;
import com.toyotaconnected.share.R;

public final class ReservationContainerBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ReservationView reservationView;

    private ReservationContainerBinding(@NonNull RelativeLayout rootView,
                                        @NonNull ReservationView reservationView) {
        this.rootView = rootView;
        this.reservationView = reservationView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReservationContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating without attaching returns the container's own root for bind; it is added to
        // parent only when attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.reservation_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReservationContainerBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.reservation_view;
            ReservationView reservationView = ViewBindings.findChildViewById(rootView, id);
            if (reservationView == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; the cast throws ClassCastException otherwise.
            return new ReservationContainerBinding((RelativeLayout) rootView, reservationView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
