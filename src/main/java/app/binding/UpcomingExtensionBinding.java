/*
 * Binds the upcoming rental extension views: labels and amounts for the current reservation,
 * rental increase, add-on increase and new total, plus a divider, a progress bar, a constraint
 * Group, a confirm button and a footer layout. bind checks 13 ids in a fixed order and builds the
 * holder only when all of them are found. Otherwise it throws a NullPointerException that names
 * the first missing id. bind applies no cast to the root, so any View that contains these children
 * can be passed. There is no inflate method or getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;

import androidx.viewbinding.ViewBindings;

public final class UpcomingExtensionBinding {

    @NonNull
    public final TextView addonIncreaseAmount;

    @NonNull
    public final TextView addonIncreaseLabel;

    @NonNull
    public final TextView currentReservationAmount;

    @NonNull
    public final TextView currentReservationLabel;

    @NonNull
    public final TextView newTotalCostAmount;

    /**
     * Typed as a plain View, so a view of any class with the id new_total_divider satisfies bind.
     */
    @NonNull
    public final View newTotalDivider;

    @NonNull
    public final TextView newTotalLabel;

    @NonNull
    public final ProgressBar newTotalProgressBar;

    /**
     * A ConstraintLayout Group; bind only needs it to exist among rootView's children, and it is
     * the first lookup here typed as a helper rather than a visible widget.
     */
    @NonNull
    public final Group pricingGroup;

    @NonNull
    public final TextView rentalIncreaseAmount;

    @NonNull
    public final TextView rentalIncreaseLabel;

    /**
     * Typed as MaterialDebouncingButton, so the view with this id must be of that class, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final MaterialDebouncingButton upcomingExtensionConfirmButton;

    /**
     * The footer is itself found as a child, so rootView must be an ancestor of the footer and not
     * the footer itself.
     */
    @NonNull
    public final ConstraintLayout upcomingRentalExtensionFooter;

    /**
     * Private; reached only from bind, which passes the 13 child views in lookup order after each
     * has passed its null check.
     */
    private UpcomingExtensionBinding(
            @NonNull View rootView,
            @NonNull TextView addonIncreaseAmount,
            @NonNull TextView addonIncreaseLabel,
            @NonNull TextView currentReservationAmount,
            @NonNull TextView currentReservationLabel,
            @NonNull TextView newTotalCostAmount,
            @NonNull View newTotalDivider,
            @NonNull TextView newTotalLabel,
            @NonNull ProgressBar newTotalProgressBar,
            @NonNull Group pricingGroup,
            @NonNull TextView rentalIncreaseAmount,
            @NonNull TextView rentalIncreaseLabel,
            @NonNull MaterialDebouncingButton upcomingExtensionConfirmButton,
            @NonNull ConstraintLayout upcomingRentalExtensionFooter
    ) {
        this.addonIncreaseAmount = addonIncreaseAmount;
        this.addonIncreaseLabel = addonIncreaseLabel;
        this.currentReservationAmount = currentReservationAmount;
        this.currentReservationLabel = currentReservationLabel;
        this.newTotalCostAmount = newTotalCostAmount;
        this.newTotalDivider = newTotalDivider;
        this.newTotalLabel = newTotalLabel;
        this.newTotalProgressBar = newTotalProgressBar;
        this.pricingGroup = pricingGroup;
        this.rentalIncreaseAmount = rentalIncreaseAmount;
        this.rentalIncreaseLabel = rentalIncreaseLabel;
        this.upcomingExtensionConfirmButton = upcomingExtensionConfirmButton;
        this.upcomingRentalExtensionFooter = upcomingRentalExtensionFooter;
    }

    @NonNull
    public static UpcomingExtensionBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so a break out of the block below still knows
        // which view was missing.
        int id;
        missingId:
        {
            // The lookup order below decides the reported id; for example, with both pricing_group
            // and the confirm button absent, pricing_group fails first and is named.
            id = R.id.addon_increase_amount;
            TextView addonIncreaseAmount = ViewBindings.findChildViewById(rootView, id);
            if (addonIncreaseAmount != null) {
                id = R.id.addon_increase_label;
                TextView addonIncreaseLabel = ViewBindings.findChildViewById(rootView, id);
                if (addonIncreaseLabel != null) {
                    id = R.id.current_reservation_amount;
                    TextView currentReservationAmount = ViewBindings.findChildViewById(rootView, id);
                    if (currentReservationAmount != null) {
                        id = R.id.current_reservation_label;
                        TextView currentReservationLabel = ViewBindings.findChildViewById(rootView, id);
                        if (currentReservationLabel != null) {
                            id = R.id.new_total_cost_amount;
                            TextView newTotalCostAmount = ViewBindings.findChildViewById(rootView, id);
                            if (newTotalCostAmount != null) {
                                id = R.id.new_total_divider;
                                // This lookup is typed as a plain View, so it can only fail on
                                // absence, never on class mismatch.
                                View newTotalDivider = ViewBindings.findChildViewById(rootView, id);
                                if (newTotalDivider != null) {
                                    id = R.id.new_total_label;
                                    TextView newTotalLabel = ViewBindings.findChildViewById(rootView, id);
                                    if (newTotalLabel != null) {
                                        id = R.id.new_total_progress_bar;
                                        ProgressBar newTotalProgressBar = ViewBindings.findChildViewById(rootView, id);
                                        if (newTotalProgressBar != null) {
                                            id = R.id.pricing_group;
                                            Group pricingGroup = ViewBindings.findChildViewById(rootView, id);
                                            if (pricingGroup != null) {
                                                id = R.id.rental_increase_amount;
                                                TextView rentalIncreaseAmount = ViewBindings.findChildViewById(rootView, id);
                                                if (rentalIncreaseAmount != null) {
                                                    id = R.id.rental_increase_label;
                                                    TextView rentalIncreaseLabel = ViewBindings.findChildViewById(rootView, id);
                                                    if (rentalIncreaseLabel != null) {
                                                        id = R.id.upcoming_extension_confirm_button;
                                                        // This is the only lookup typed as
                                                        // MaterialDebouncingButton; a plain button under
                                                        // this id fails with ClassCastException at this
                                                        // assignment.
                                                        MaterialDebouncingButton upcomingExtensionConfirmButton = ViewBindings.findChildViewById(rootView, id);
                                                        if (upcomingExtensionConfirmButton != null) {
                                                            id = R.id.upcoming_rental_extension_footer;
                                                            ConstraintLayout upcomingRentalExtensionFooter = ViewBindings.findChildViewById(rootView, id);
                                                            if (upcomingRentalExtensionFooter != null) {
                                                                // rootView is passed uncast, so the root cannot
                                                                // raise ClassCastException here.
                                                                return new UpcomingExtensionBinding(rootView, addonIncreaseAmount, addonIncreaseLabel, currentReservationAmount, currentReservationLabel, newTotalCostAmount, newTotalDivider, newTotalLabel, newTotalProgressBar, pricingGroup, rentalIncreaseAmount, rentalIncreaseLabel, upcomingExtensionConfirmButton, upcomingRentalExtensionFooter);
                                                            }
                                                            // Each break leaves id at the value set just before
                                                            // the failed lookup: this innermost break reports
                                                            // the footer, and the outermost reports
                                                            // addon_increase_amount.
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
        // The message carries the full package:type/entry name; for example, a missing footer is
        // reported as upcoming_rental_extension_footer under the id type.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
