/*
 * Binds the registration user-info step, whose root is a ScrollView. inflate builds the tree, and
 * bind requires five child views in a fixed order before creating the object. The result exposes
 * the root through getRoot, along with one of the cards, the sign-in-instead button and the inner
 * scroll view. Any missing child makes bind throw before a binding exists, so a returned binding
 * has non-null fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

public final class RegistrationUserInfoBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final FrameLayout bottomTopCard;
    @NonNull
    public final DebouncingButton registrationSignInInsteadButton;
    @NonNull
    public final ScrollView scrollUserInfo;

    private RegistrationUserInfoBinding(@NonNull ScrollView rootView, @NonNull FrameLayout bottomBottomCard,
                                        @NonNull FrameLayout bottomTopCard,
                                        @NonNull DebouncingButton registrationSignInInsteadButton,
                                        @NonNull ScrollView scrollUserInfo, @NonNull FrameLayout topCard) {
        this.rootView = rootView;
        this.bottomTopCard = bottomTopCard;
        this.registrationSignInInsteadButton = registrationSignInInsteadButton;
        this.scrollUserInfo = scrollUserInfo;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static RegistrationUserInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating without attaching returns the layout's own ScrollView root instead of the
        // parent, which bind needs. When attachToParent is true, parent must not be null, because
        // addView is called on it.
        View root = inflater.inflate(R.layout.fragment_registration_user_info_step, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegistrationUserInfoBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Each lookup stores its id first, so a break leaves the id of the missing view. For
        // example, if bottom_bottom_card and bottom_top_card are found but the button is not, the
        // message names the button's resource, and scroll_user_info and top_card are never
        // searched.
        missingId: {
            id = R.id.bottom_bottom_card;
            FrameLayout bottomBottomCard = ViewBindings.findChildViewById(rootView, id);
            if (bottomBottomCard == null) {
                break missingId;
            }

            id = R.id.bottom_top_card;
            FrameLayout bottomTopCard = ViewBindings.findChildViewById(rootView, id);
            if (bottomTopCard == null) {
                break missingId;
            }

            id = R.id.registration_sign_in_instead_button;
            DebouncingButton registrationSignInInsteadButton = ViewBindings.findChildViewById(rootView, id);
            if (registrationSignInInsteadButton == null) {
                break missingId;
            }

            // scroll_user_info is searched below the root, so it is a ScrollView separate from the
            // root ScrollView that getRoot returns.
            id = R.id.scroll_user_info;
            ScrollView scrollUserInfo = ViewBindings.findChildViewById(rootView, id);
            if (scrollUserInfo == null) {
                break missingId;
            }

            id = R.id.top_card;
            FrameLayout topCard = ViewBindings.findChildViewById(rootView, id);
            if (topCard == null) {
                break missingId;
            }

            // Casting the root to ScrollView throws ClassCastException if the layout's root is of
            // another type.
            return new RegistrationUserInfoBinding((ScrollView) rootView, bottomBottomCard,
                    bottomTopCard, registrationSignInInsteadButton, scrollUserInfo, topCard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
