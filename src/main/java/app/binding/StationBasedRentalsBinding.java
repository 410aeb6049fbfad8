/*
 * Binds the station-based rentals screen, a ConstraintLayout holding a bottom sheet with a station
 * list, location search, scheduling, vehicle and payment sections. inflate creates the tree and
 * passes it to bind, which looks up each required view by id in a fixed sequence. For included
 * sub-layouts, bind hands the found view to that layout's own binding type and keeps the resulting
 * binding instead of the raw view. The constructor runs only after every lookup succeeds;
 * otherwise bind throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.DriverLicenseUpdateView;
import com.lordedex.massiv.view.MaterialDebouncingButton;
import com.toyotaconnected.share.R;

/**
 * Fields fall into two groups. Plain views are found directly and typed as bind expects them.
 * Bindings for included sub-layouts hold those sub-layouts, whose inner views are reached through
 * the binding objects.
 */
public final class StationBasedRentalsBinding {
    /**
     * This is the same object as the rootLayout built in bind; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Several fields are typed as plain View, so bind accepts any view class under those ids, and
     * callers that need a specific type must cast.
     */
    @NonNull
    public final View bottomDividerImage;
    /**
     * Because this is typed as ContentLoadingProgressBar, a view of another class under
     * loading_view makes bind fail with ClassCastException rather than the missing-view error.
     */
    @NonNull
    public final ContentLoadingProgressBar loadingView;
    @NonNull
    public final View detailsPanel;
    @NonNull
    public final View summaryPanel;
    @NonNull
    public final TextView tvTitleStationVehicleSelection;
    @NonNull
    public final View layoutStationDetails;
    @NonNull
    public final View stationVehiclesLayout;
    @NonNull
    public final View searchLayout;
    @NonNull
    public final View vehicleTypesLayout;
    @NonNull
    public final View vehicleTypesHeader;
    @NonNull
    public final TextView vehicleTypesTitle;
    @NonNull
    public final View reserveLayout;
    @NonNull
    public final ImageView ivReservedStationList;
    @NonNull
    public final View doneButton;

    /**
     * The reserve button is a MaterialDebouncingButton while the other buttons are
     * DebouncingButton. bind's local variables use the same types, so each id must hold a view of
     * the matching class.
     */
    @NonNull
    public final MaterialDebouncingButton buttonReserveVehicle;
    @NonNull
    public final DebouncingButton buttonReservedHome;
    @NonNull
    public final DebouncingButton buttonSelectScheduledRental;
    @NonNull
    public final DebouncingButton buttonShowAvailableVehicles;
    /**
     * containerLocation and etLocation are found separately by their own ids; neither is reached
     * through the other.
     */
    @NonNull
    public final TextInputLayout containerLocation;
    @NonNull
    public final DriverLicenseUpdateView driverLicenseUpdateView;
    @NonNull
    public final TextInputEditText etLocation;
    @NonNull
    public final LinearLayout headerView;
    @NonNull
    public final ImageView ivGps;
    /**
     * This holds the binding built from the view with id layout_drive_now, not the view itself.
     * The other fields typed as bindings work the same way.
     */
    @NonNull
    public final DriveScheduleBinding layoutDriveNow;
    @NonNull
    public final ScheduleOptionsBinding layoutOdSrSwitch;
    /**
     * Despite its layout-style name, this is a plain RelativeLayout found directly, with no
     * binding of its own.
     */
    @NonNull
    public final RelativeLayout layoutPaymentSwitch;
    @NonNull
    public final VehicleTypeInfoBinding layoutReserved;
    @NonNull
    public final DateTimePickerLayoutBinding layoutTimes;
    @NonNull
    public final AvailableVehicleRecyclerBinding layoutVehicles;
    @NonNull
    public final NestedScrollView nestedScrollViewStationBottomsheet;
    @NonNull
    public final DefaultPaymentCardBinding reserveDefaultPaymentCardView;
    @NonNull
    public final TextView srVehicleInfo;
    @NonNull
    public final FrameLayout stationBottomSheet;
    /**
     * The station RecyclerView. tvEmptyStationList is a separate view, and this class does not
     * switch between the two.
     */
    @NonNull
    public final RecyclerView stationList;
    @NonNull
    public final View topDividerImage;
    @NonNull
    public final View topShadowImage;
    @NonNull
    public final TextView tvEmptyStationList;

    /**
     * Parameters arrive in the order bind passes them. rootView and rootLayout receive the same
     * object from bind. Because the fields are final, each must be assigned exactly once here.
     */
    private StationBasedRentalsBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomDividerImage,
                                       @NonNull MaterialDebouncingButton buttonReserveVehicle,
                                       @NonNull DebouncingButton buttonReservedHome,
                                       @NonNull DebouncingButton buttonSelectScheduledRental,
                                       @NonNull DebouncingButton buttonShowAvailableVehicles,
                                       @NonNull TextInputLayout containerLocation,
                                       @NonNull DriverLicenseUpdateView driverLicenseUpdateView,
                                       @NonNull TextInputEditText etLocation, @NonNull LinearLayout headerView,
                                       @NonNull ImageView ivGps,
                                       @NonNull RelativeLayout layoutCarsharingFragmentsContainer,
                                       @NonNull DriveScheduleBinding layoutDriveNow,
                                       @NonNull ScheduleOptionsBinding layoutOdSrSwitch,
                                       @NonNull RelativeLayout layoutPaymentSwitch,
                                       @NonNull VehicleTypeInfoBinding layoutReserved,
                                       @NonNull DateTimePickerLayoutBinding layoutTimes,
                                       @NonNull AvailableVehicleRecyclerBinding layoutVehicles,
                                       @NonNull NestedScrollView nestedScrollViewStationBottomsheet,
                                       @NonNull DefaultPaymentCardBinding reserveDefaultPaymentCardView,
                                       @NonNull TextView srVehicleInfo,
                                       @NonNull FrameLayout stationBottomSheet, @NonNull RecyclerView stationList,
                                       @NonNull ConstraintLayout rootLayout, @NonNull View topDividerImage,
                                       @NonNull View topShadowImage, @NonNull TextView tvEmptyStationList,
                                       @NonNull View viewPullIndicator,
                                       @NonNull ContentLoadingProgressBar loadingView,
                                       @NonNull View detailsPanel,
                                       @NonNull View summaryPanel,
                                       @NonNull TextView tvTitleStationVehicleSelection,
                                       @NonNull View layoutStationDetails,
                                       @NonNull View stationVehiclesLayout,
                                       @NonNull View searchLayout,
                                       @NonNull View vehicleTypesLayout,
                                       @NonNull View vehicleTypesHeader,
                                       @NonNull TextView vehicleTypesTitle,
                                       @NonNull View reserveLayout,
                                       @NonNull ImageView ivReservedStationList,
                                       @NonNull View doneButton) {
        // Fields are assigned in two groups, but the order does not matter: each is a plain
        // assignment with no dependency on another.
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.detailsPanel = detailsPanel;
        this.summaryPanel = summaryPanel;
        this.tvTitleStationVehicleSelection = tvTitleStationVehicleSelection;
        this.layoutStationDetails = layoutStationDetails;
        this.stationVehiclesLayout = stationVehiclesLayout;
        this.searchLayout = searchLayout;
        this.vehicleTypesLayout = vehicleTypesLayout;
        this.vehicleTypesHeader = vehicleTypesHeader;
        this.vehicleTypesTitle = vehicleTypesTitle;
        this.reserveLayout = reserveLayout;
        this.ivReservedStationList = ivReservedStationList;
        this.doneButton = doneButton;

        this.bottomDividerImage = bottomDividerImage;
        this.buttonReserveVehicle = buttonReserveVehicle;
        this.buttonReservedHome = buttonReservedHome;
        this.buttonSelectScheduledRental = buttonSelectScheduledRental;
        this.buttonShowAvailableVehicles = buttonShowAvailableVehicles;
        this.containerLocation = containerLocation;
        this.driverLicenseUpdateView = driverLicenseUpdateView;
        this.etLocation = etLocation;
        this.headerView = headerView;
        this.ivGps = ivGps;
        this.layoutDriveNow = layoutDriveNow;
        this.layoutOdSrSwitch = layoutOdSrSwitch;
        this.layoutPaymentSwitch = layoutPaymentSwitch;
        this.layoutReserved = layoutReserved;
        this.layoutTimes = layoutTimes;
        this.layoutVehicles = layoutVehicles;
        this.nestedScrollViewStationBottomsheet = nestedScrollViewStationBottomsheet;
        this.reserveDefaultPaymentCardView = reserveDefaultPaymentCardView;
        this.srVehicleInfo = srVehicleInfo;
        this.stationBottomSheet = stationBottomSheet;
        this.stationList = stationList;
        this.topDividerImage = topDividerImage;
        this.topShadowImage = topShadowImage;
        this.tvEmptyStationList = tvEmptyStationList;
    }

    /**
     * Returns the ConstraintLayout root, which is the view inflate produced or the view given to
     * bind.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StationBasedRentalsBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Inflating with attach set to false returns the ConstraintLayout root itself rather than
        // the parent, which is what bind must receive; attaching, if wanted, happens separately
        // below.
        View root = inflater.inflate(R.layout.fragment_station_based_rentals, parent, false);
        // parent must be non-null when attachToParent is true. With false, parent may be null, and
        // the root is returned unattached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up views in a fixed sequence and stops at the first missing one, so the error names
     * only that view even if others are also absent. Views after it are not searched, and no
     * nested binding after it is built.
     */
    @NonNull
    public static StationBasedRentalsBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // For example, if every view through ivGps is found but
        // layout_carsharing_fragments_container is absent, id holds that container's id when the
        // block is left, and the message reports its resource name.
        missingId: {
            // findChildViewById searches below the root and returns null when no view has the id;
            // the result is cast to the local variable's type.
            id = R.id.bottom_divider_image;
            View bottomDividerImage = ViewBindings.findChildViewById(rootView, id);
            if (bottomDividerImage == null) {
                break missingId;
            }

            id = R.id.button_reserve_vehicle;
            MaterialDebouncingButton buttonReserveVehicle = ViewBindings.findChildViewById(rootView, id);
            if (buttonReserveVehicle == null) {
                break missingId;
            }

            id = R.id.button_reserved_home;
            DebouncingButton buttonReservedHome = ViewBindings.findChildViewById(rootView, id);
            if (buttonReservedHome == null) {
                break missingId;
            }

            id = R.id.button_select_scheduled_rental;
            DebouncingButton buttonSelectScheduledRental = ViewBindings.findChildViewById(rootView, id);
            if (buttonSelectScheduledRental == null) {
                break missingId;
            }

            id = R.id.button_show_available_vehicles;
            DebouncingButton buttonShowAvailableVehicles = ViewBindings.findChildViewById(rootView, id);
            if (buttonShowAvailableVehicles == null) {
                break missingId;
            }

            id = R.id.container_location;
            TextInputLayout containerLocation = ViewBindings.findChildViewById(rootView, id);
            if (containerLocation == null) {
                break missingId;
            }

            id = R.id.driver_license_update_view;
            DriverLicenseUpdateView driverLicenseUpdateView = ViewBindings.findChildViewById(rootView, id);
            if (driverLicenseUpdateView == null) {
                break missingId;
            }

            id = R.id.et_location;
            TextInputEditText etLocation = ViewBindings.findChildViewById(rootView, id);
            if (etLocation == null) {
                break missingId;
            }

            id = R.id.header_view;
            LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            id = R.id.ivGps;
            ImageView ivGps = ViewBindings.findChildViewById(rootView, id);
            if (ivGps == null) {
                break missingId;
            }

            id = R.id.layout_carsharing_fragments_container;
            RelativeLayout layoutCarsharingFragmentsContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutCarsharingFragmentsContainer == null) {
                break missingId;
            }

            // This is an included sub-layout. The found view is passed to
            // DriveScheduleBinding.bind, and only its result is kept. If the view is missing, the
            // else branch breaks out with id still set to layout_drive_now. Any exception thrown
            // by the nested bind propagates out of this method unchanged, before the later lookups
            // run.
            id = R.id.layout_drive_now;
            View layoutDriveNow = ViewBindings.findChildViewById(rootView, id);
            // Declared without a value. Java's definite-assignment rule still accepts it at the
            // constructor call, because the else branch leaves the block and never reaches that
            // call.
            DriveScheduleBinding driveNowBinding;
            if (layoutDriveNow != null) {
                DriveScheduleBinding binding = DriveScheduleBinding.bind(layoutDriveNow);
                driveNowBinding = binding;
            } else {
                break missingId;
            }

            id = R.id.layout_od_sr_switch;
            View layoutOdSrSwitch = ViewBindings.findChildViewById(rootView, id);
            ScheduleOptionsBinding odSrSwitchBinding;
            if (layoutOdSrSwitch != null) {
                ScheduleOptionsBinding binding = ScheduleOptionsBinding.bind(layoutOdSrSwitch);
                odSrSwitchBinding = binding;
            } else {
                break missingId;
            }

            // Checked between two nested layouts; the position in the sequence, not the kind of
            // view, decides which id an error reports.
            id = R.id.layout_payment_switch;
            RelativeLayout layoutPaymentSwitch = ViewBindings.findChildViewById(rootView, id);
            if (layoutPaymentSwitch == null) {
                break missingId;
            }

            id = R.id.layout_reserved;
            View layoutReserved = ViewBindings.findChildViewById(rootView, id);
            VehicleTypeInfoBinding reservedBinding;
            if (layoutReserved != null) {
                VehicleTypeInfoBinding binding = VehicleTypeInfoBinding.bind(layoutReserved);
                reservedBinding = binding;
            } else {
                break missingId;
            }

            id = R.id.layout_times;
            View layoutTimes = ViewBindings.findChildViewById(rootView, id);
            DateTimePickerLayoutBinding timesBinding;
            if (layoutTimes != null) {
                DateTimePickerLayoutBinding binding = DateTimePickerLayoutBinding.bind(layoutTimes);
                timesBinding = binding;
            } else {
                break missingId;
            }

            // layout_vehicles is bound through AvailableVehicleRecyclerBinding, so its inner views
            // are reached through that binding. stationList, by contrast, is found directly.
            id = R.id.layout_vehicles;
            View layoutVehicles = ViewBindings.findChildViewById(rootView, id);
            AvailableVehicleRecyclerBinding vehiclesBinding;
            if (layoutVehicles != null) {
                AvailableVehicleRecyclerBinding binding = AvailableVehicleRecyclerBinding.bind(layoutVehicles);
                vehiclesBinding = binding;
            } else {
                break missingId;
            }

            id = R.id.nestedScrollViewStationBottomsheet;
            NestedScrollView nestedScrollViewStationBottomsheet = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollViewStationBottomsheet == null) {
                break missingId;
            }

            // The payment card is another nested layout; its DefaultPaymentCardBinding is stored
            // in the field reserveDefaultPaymentCardView.
            id = R.id.reserve_default_payment_card_view;
            View reserveDefaultPaymentCardView = ViewBindings.findChildViewById(rootView, id);
            DefaultPaymentCardBinding paymentCardBinding;
            if (reserveDefaultPaymentCardView != null) {
                DefaultPaymentCardBinding binding = DefaultPaymentCardBinding.bind(reserveDefaultPaymentCardView);
                paymentCardBinding = binding;
            } else {
                break missingId;
            }

            id = R.id.sr_vehicle_info;
            TextView srVehicleInfo = ViewBindings.findChildViewById(rootView, id);
            if (srVehicleInfo == null) {
                break missingId;
            }

            // stationBottomSheet and nestedScrollViewStationBottomsheet are separate lookups, each
            // searched from the root rather than from inside the other.
            id = R.id.stationBottomSheet;
            FrameLayout stationBottomSheet = ViewBindings.findChildViewById(rootView, id);
            if (stationBottomSheet == null) {
                break missingId;
            }

            id = R.id.station_list;
            RecyclerView stationList = ViewBindings.findChildViewById(rootView, id);
            if (stationList == null) {
                break missingId;
            }

            // The root is cast here rather than looked up. A root that is not a ConstraintLayout
            // throws ClassCastException at this point, after all earlier lookups and nested binds
            // have already run.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.top_divider_image;
            View topDividerImage = ViewBindings.findChildViewById(rootView, id);
            if (topDividerImage == null) {
                break missingId;
            }

            id = R.id.top_shadow_image;
            View topShadowImage = ViewBindings.findChildViewById(rootView, id);
            if (topShadowImage == null) {
                break missingId;
            }

            id = R.id.tv_empty_station_list;
            TextView tvEmptyStationList = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyStationList == null) {
                break missingId;
            }

            id = R.id.view_pull_indicator;
            View viewPullIndicator = ViewBindings.findChildViewById(rootView, id);
            if (viewPullIndicator == null) {
                break missingId;
            }

            // The lookups from loading_view to done_button follow the earlier ones in order, so an
            // error naming one of them means every earlier id in the sequence was found.
            id = R.id.loading_view;
            ContentLoadingProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.details_panel;
            View detailsPanel = ViewBindings.findChildViewById(rootView, id);
            if (detailsPanel == null) {
                break missingId;
            }

            id = R.id.summary_panel;
            View summaryPanel = ViewBindings.findChildViewById(rootView, id);
            if (summaryPanel == null) {
                break missingId;
            }

            id = R.id.tv_title_station_vehicle_selection;
            TextView tvTitleStationVehicleSelection = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleStationVehicleSelection == null) {
                break missingId;
            }

            id = R.id.layout_station_details;
            View layoutStationDetails = ViewBindings.findChildViewById(rootView, id);
            if (layoutStationDetails == null) {
                break missingId;
            }

            id = R.id.station_vehicles_layout;
            View stationVehiclesLayout = ViewBindings.findChildViewById(rootView, id);
            if (stationVehiclesLayout == null) {
                break missingId;
            }

            id = R.id.search_layout;
            View searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            id = R.id.vehicle_types_layout;
            View vehicleTypesLayout = ViewBindings.findChildViewById(rootView, id);
            if (vehicleTypesLayout == null) {
                break missingId;
            }

            id = R.id.vehicle_types_header;
            View vehicleTypesHeader = ViewBindings.findChildViewById(rootView, id);
            if (vehicleTypesHeader == null) {
                break missingId;
            }

            id = R.id.vehicle_types_title;
            TextView vehicleTypesTitle = ViewBindings.findChildViewById(rootView, id);
            if (vehicleTypesTitle == null) {
                break missingId;
            }

            id = R.id.reserve_layout;
            View reserveLayout = ViewBindings.findChildViewById(rootView, id);
            if (reserveLayout == null) {
                break missingId;
            }

            id = R.id.iv_reserved_station_list;
            ImageView ivReservedStationList = ViewBindings.findChildViewById(rootView, id);
            if (ivReservedStationList == null) {
                break missingId;
            }

            // done_button is the last check; reaching the return below means every id in the
            // sequence resolved.
            id = R.id.done_button;
            View doneButton = ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            // Arguments are positional, and many share a type such as View or TextView, so
            // swapping two of them would still compile; the order here must match the
            // constructor's parameter list exactly.
            return new StationBasedRentalsBinding(rootLayout, bottomDividerImage, buttonReserveVehicle,
                    buttonReservedHome, buttonSelectScheduledRental, buttonShowAvailableVehicles,
                    containerLocation, driverLicenseUpdateView, etLocation, headerView, ivGps,
                    layoutCarsharingFragmentsContainer, driveNowBinding, odSrSwitchBinding, layoutPaymentSwitch,
                    reservedBinding, timesBinding, vehiclesBinding, nestedScrollViewStationBottomsheet,
                    paymentCardBinding, srVehicleInfo, stationBottomSheet, stationList, rootLayout,
                    topDividerImage, topShadowImage, tvEmptyStationList, viewPullIndicator,
                    loadingView, detailsPanel, summaryPanel, tvTitleStationVehicleSelection, layoutStationDetails, stationVehiclesLayout, searchLayout, vehicleTypesLayout, vehicleTypesHeader, vehicleTypesTitle, reserveLayout, ivReservedStationList, doneButton);
        }
        // Reached only by a break, so id is the first missing view in the sequence.
        // getResourceName converts it to its full resource name and throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException carries the resource name, so the caller sees which required
        // view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
