/*
 * Binds the child views and click handlers of the vehicle selection container by id, following
 * ButterKnife's generated binder pattern. Views that also take clicks get a
 * DebouncingOnClickListener that forwards to a method on the target, and the binder keeps its own
 * reference to each of those five views. unbind clears the target's fields, then removes each
 * listener and drops the kept references. It may run only once.
 */
package com.lordedex.massiv.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toyotaconnected.share.R;

public class VehicleSelectionContainerView_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, and a second unbind finds it null and throws.
     */
    private VehicleSelectionContainerView target;

    /**
     * Click views are kept here rather than read back from the target, because unbind nulls the
     * target's fields before it removes the listeners.
     */
    private View reserveButtonView;

    private View secondaryButtonView;

    private View pendingVerificationView;

    private View scheduleView;

    private View defaultPaymentCardClickView;

    public VehicleSelectionContainerView_ViewBinding(VehicleSelectionContainerView target, View source) {
        this.target = target;

        // Reused for each clickable view: found once, cast into the target field when a specific
        // type is needed, kept in the binder and given its listener.
        View view;
        target.recyclerVehicleTypes = Utils.findRequiredViewAsType(source, R.id.recycler_vehicle_type_scroller, "field 'recyclerVehicleTypes'", SmoothScrollHorizontalRecyclerView.class);
        target.recyclerVehicleList = Utils.findRequiredViewAsType(source, R.id.recycler_vehicle_selector, "field 'recyclerVehicleList'", SmoothScrollHorizontalRecyclerView.class);
        target.driverLicenseUpdateView = Utils.findRequiredViewAsType(source, R.id.driver_license_update_view, "field 'driverLicenseUpdateView'", DriverLicenseUpdateView.class);
        // These two are looked up as plain views, with no type check.
        target.ivNoVehicles = Utils.findRequiredView(source, R.id.iv_no_available_vehicles_image, "field 'ivNoVehicles'");
        target.tvNoVehicles = Utils.findRequiredView(source, R.id.tv_no_available_vehicles, "field 'tvNoVehicles'");
        view = Utils.findRequiredView(source, R.id.btn_reserve, "field 'buttonReserve' and method 'reserveClicked'");
        target.buttonReserve = Utils.castView(view, R.id.btn_reserve, "field 'buttonReserve'", MaterialDebouncingButton.class);
        reserveButtonView = view;
        // The debouncing listener filters rapid repeated clicks before forwarding to
        // reserveClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the constructor's target parameter, which the listener keeps even after
                // unbind clears this.target. Detaching the listener in unbind is what stops these
                // calls.
                target.reserveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.secondary_vehicle_selection_button, "field 'secondaryButton' and method 'secondaryVehicleSelectionButtonClicked'");
        target.secondaryButton = Utils.castView(view, R.id.secondary_vehicle_selection_button, "field 'secondaryButton'", DebouncingButton.class);
        secondaryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.secondaryVehicleSelectionButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.view_pending_verification, "field 'pendingVerificationLayout' and method 'onVerificationPendingClick'");
        target.pendingVerificationLayout = Utils.castView(view, R.id.view_pending_verification, "field 'pendingVerificationLayout'", LinearLayout.class);
        pendingVerificationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVerificationPendingClick();
            }
        });
        target.reserveLayout = Utils.findRequiredViewAsType(source, R.id.reserve_layout, "field 'reserveLayout'", LinearLayout.class);
        target.defaultPaymentCardIcon = Utils.findRequiredViewAsType(source, R.id.default_payment_card_icon, "field 'defaultPaymentCardIcon'", ImageView.class);
        target.defaultPaymentCardText = Utils.findRequiredViewAsType(source, R.id.default_payment_card_text, "field 'defaultPaymentCardText'", TextView.class);
        // The schedule switch is bound as a plain view with no cast, and its click goes to
        // scheduleClicked.
        view = Utils.findRequiredView(source, R.id.layout_od_sr_switch, "field 'layoutScheduleReserve' and method 'scheduleClicked'");
        target.layoutScheduleReserve = view;
        scheduleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scheduleClicked();
            }
        });
        target.layoutSchedule = Utils.findRequiredView(source, R.id.layout_schedule, "field 'layoutSchedule'");
        // The default payment card view forwards its click to onDefaultCreditCardItemClicked. The
        // card icon and text were bound separately above and take no clicks.
        view = Utils.findRequiredView(source, R.id.reserve_default_payment_card_view, "field 'defaultPaymentCardView' and method 'onDefaultCreditCardItemClicked'");
        target.defaultPaymentCardView = view;
        defaultPaymentCardClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDefaultCreditCardItemClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VehicleSelectionContainerView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerVehicleTypes = null;
        target.recyclerVehicleList = null;
        target.driverLicenseUpdateView = null;
        target.ivNoVehicles = null;
        target.tvNoVehicles = null;
        target.buttonReserve = null;
        target.secondaryButton = null;
        target.pendingVerificationLayout = null;
        target.reserveLayout = null;
        target.defaultPaymentCardIcon = null;
        target.defaultPaymentCardText = null;
        target.layoutScheduleReserve = null;
        target.layoutSchedule = null;
        target.defaultPaymentCardView = null;

        // Listeners are removed after the fields are nulled, using the binder's own references, so
        // the views stop forwarding clicks to the released target.
        reserveButtonView.setOnClickListener(null);
        reserveButtonView = null;
        secondaryButtonView.setOnClickListener(null);
        secondaryButtonView = null;
        pendingVerificationView.setOnClickListener(null);
        pendingVerificationView = null;
        scheduleView.setOnClickListener(null);
        scheduleView = null;
        defaultPaymentCardClickView.setOnClickListener(null);
        defaultPaymentCardClickView = null;
    }
}
