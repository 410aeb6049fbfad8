/*
 * Wraps the inflated animation layout by finding its image children by id and keeping them in
 * final fields, so callers reach them without repeated lookups. inflate creates the view tree and
 * hands it to bind. bind checks each required child in a fixed order and either builds the wrapper
 * or throws with the resource name of the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.toyotaconnected.share.R;

public final class BleAnimationViewBinding {
    @NonNull
    public final ImageView bleAnimBg1;
    @NonNull
    public final ImageView bleAnimBg2;
    @NonNull
    public final ImageView bleImageId;

    private BleAnimationViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bleAnimBg1,
                                    @NonNull ImageView bleAnimBg2, @NonNull RelativeLayout rl,
                                    @NonNull ImageView bleImageId) {
        this.bleAnimBg1 = bleAnimBg1;
        this.bleAnimBg2 = bleAnimBg2;
        this.bleImageId = bleImageId;
    }

    @NonNull
    public static BleAnimationViewBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // which is the view bind needs; attaching is done by hand below. When attachToParent is
        // true, parent must not be null, because addView is called on it.
        View root = inflater.inflate(R.layout.ble_animation_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BleAnimationViewBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = R.id.bleAnimBg1;
            ImageView bleAnimBg1 = ViewBindings.findChildViewById(rootView, id);
            if (bleAnimBg1 == null) {
                break missingId;
            }

            id = R.id.bleAnimBg2;
            ImageView bleAnimBg2 = ViewBindings.findChildViewById(rootView, id);
            if (bleAnimBg2 == null) {
                break missingId;
            }

            // The root itself is the RelativeLayout, so no lookup is needed, but the cast throws
            // ClassCastException if bind is given a view of another type.
            RelativeLayout rl = (RelativeLayout) rootView;

            id = R.id.bleImageId;
            ImageView bleImageId = ViewBindings.findChildViewById(rootView, id);
            if (bleImageId == null) {
                break missingId;
            }

            return new BleAnimationViewBinding((RelativeLayout) rootView, bleAnimBg1, bleAnimBg2,
                    rl, bleImageId);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
