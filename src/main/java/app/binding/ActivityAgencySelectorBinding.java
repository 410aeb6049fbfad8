/*
 * Wraps the agency selector layout so callers get typed references to its card, background image,
 * submit button and agency-code input layout instead of looking them up by id. Either inflate
 * overload builds the view tree and passes it to bind. bind checks seven ids in a fixed order and
 * builds the holder only when every one is found. Otherwise it throws a NullPointerException that
 * names the first missing id. The ConstraintLayout root is kept privately and returned by getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lordedex.massiv.view.DebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityAgencySelectorBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView agencyEntryCard;

    @NonNull
    public final ImageView bkgDefault;

    @NonNull
    public final DebouncingButton btnSubmit;

    @NonNull
    public final TextInputLayout textInputAgencyCode;

    /**
     * Private, so instances come only from bind, which has already null-checked every argument;
     * the arguments follow the order of bind's lookups.
     */
    private ActivityAgencySelectorBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull CardView agencyEntryCard,
            @NonNull ImageView bkgDefault,
            @NonNull DebouncingButton btnSubmit,
            @NonNull TextInputEditText editTextAgencyCode,
            @NonNull TextInputLayout textInputAgencyCode,
            @NonNull TextView textViewInstructions,
            @NonNull TextView textViewWelcomeTitle
    ) {
        this.rootView = rootView;
        this.agencyEntryCard = agencyEntryCard;
        this.bkgDefault = bkgDefault;
        this.btnSubmit = btnSubmit;
        this.textInputAgencyCode = textInputAgencyCode;
    }

    @NonNull
    public static ActivityAgencySelectorBinding bind(@NonNull View rootView) {
        // Holds the id searched most recently, so when a lookup fails and control breaks out of
        // the labeled block, it still names the view that was not found.
        int id;
        // Every failed lookup breaks out of this block and falls through to the throw below; only
        // the innermost branch returns a binding.
        missingId:
        {
            id = R.id.agencyEntryCard;
            // findChildViewById searches the children of rootView, not rootView itself, and
            // returns null when no view carries the id.
            CardView agencyEntryCard = ViewBindings.findChildViewById(rootView, id);
            if (agencyEntryCard != null) {
                id = R.id.bkgDefault;
                ImageView bkgDefault = ViewBindings.findChildViewById(rootView, id);
                if (bkgDefault != null) {
                    id = R.id.btnSubmit;
                    DebouncingButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
                    if (btnSubmit != null) {
                        // The edit text and the two text views below are required, so removing any
                        // of them from the layout makes bind throw even though no field exposes
                        // them.
                        id = R.id.editTextAgencyCode;
                        TextInputEditText editTextAgencyCode = ViewBindings.findChildViewById(rootView, id);
                        if (editTextAgencyCode != null) {
                            id = R.id.textInputAgencyCode;
                            TextInputLayout textInputAgencyCode = ViewBindings.findChildViewById(rootView, id);
                            if (textInputAgencyCode != null) {
                                id = R.id.textViewInstructions;
                                TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
                                if (textViewInstructions != null) {
                                    id = R.id.textViewWelcomeTitle;
                                    TextView textViewWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
                                    if (textViewWelcomeTitle != null) {
                                        // The cast expects the layout's root to be a
                                        // ConstraintLayout; any other root type fails here with
                                        // ClassCastException rather than the missing-view error.
                                        return new ActivityAgencySelectorBinding((ConstraintLayout) rootView, agencyEntryCard, bkgDefault, btnSubmit, editTextAgencyCode, textInputAgencyCode, textViewInstructions, textViewWelcomeTitle);
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // getResourceName turns the integer id into its full package:type/entry name; for example,
        // a missing submit button is reported with the entry btnSubmit.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityAgencySelectorBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAgencySelectorBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false, so the inflater returns the layout's own root, which is what bind
        // expects; when a parent is given, the root's layout params are built for that parent.
        View root = inflater.inflate(R.layout.activity_agency_selector, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
