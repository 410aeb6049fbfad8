/*
 * Shows a horizontal, snapping carousel of vehicles, an optional row of vehicle type tabs, the
 * reserve and secondary buttons, and the default payment card. initialize() must run first: it
 * inflates and binds the views, creates the vehicle adapter, starts the payment card fetch and
 * subscribes to network status. Vehicle events then arrive through the listener callbacks (a
 * priced list, single vehicles, reservations, pricing changes) and change the adapter. A
 * PagerSnapHelper, attached after the first completed layout, tracks the centred view and keeps
 * selectedVehicleView, reservation, the buttons and the SelectionViewListener in step. The flags
 * vehiclesLoaded, vehicleTypesLoaded and availableNotified decide when onVehiclesAvailable fires.
 */
package com.lordedex.massiv.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.google.android.gms.maps.model.LatLng;
import com.lordedex.api.impl.enums.MarketType;
import com.lordedex.api.impl.responses.CreditCard;
import com.lordedex.api.impl.responses.Customer;
import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.api.impl.responses.VehicleType;
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity;
import com.lordedex.api.impl.utils.LocationUtil;
import com.lordedex.api.interfaces.Carsharing;
import com.lordedex.api.interfaces.Observable;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.api.offline.NetworkAdapter;
import com.lordedex.api.utils.MarketExtKt;
import com.lordedex.api.utils.VehicleExtKt;
import com.lordedex.massiv.activity.MainActivity;
import com.lordedex.massiv.adapter.VehicleSelectionAdapter;
import com.lordedex.massiv.adapter.VehicleTypeTabAdapter;
import com.lordedex.massiv.bean.VehicleReservation;
import com.lordedex.massiv.fragment.BluetoothBannerDialogFragment;
import com.lordedex.massiv.fragment.BusinessFragment;
import com.lordedex.massiv.fragment.StationSelectionHost;
import com.lordedex.massiv.fragment.VehicleSelectionFragment;
import com.lordedex.massiv.model.DetailsCreditCardData;
import com.toyotaconnected.share.R;

import app.config.AppConfig;
import app.config.Analytics2;
import app.config.BleBannerState;
import app.config.CalendarDialogHelper;
import app.config.ApplicationHelper;
import config.ButtonTextHelper;
import app.config.DistanceSortHelper;
import app.config.FragmentTransactions;
import app.config.GeoUtils;
import app.config.MainActivityHelper;
import app.config.ProfileModeManager;
import app.config.Toaster;
import app.config.VehicleValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import selection.SelectionViewListener;

/**
 * Presents the vehicle type tabs, the vehicle carousel and the reserve buttons.
 */
public class VehicleSelectionContainerView extends RelativeLayout implements VehicleSelectionFragment.VehicleListListener, VehicleTypeTabAdapter.VehicleTypeListener, VehicleSelectionAdapter.VehicleClickListener, StationSelectionHost.StationSelectionListener {

    @BindView(R.id.view_pending_verification)
    LinearLayout pendingVerificationLayout;
    @BindView(R.id.recycler_vehicle_selector)
    SmoothScrollHorizontalRecyclerView recyclerVehicleList;
    @BindView(R.id.iv_no_available_vehicles_image)
    View ivNoVehicles;
    @BindView(R.id.default_payment_card_text)
    TextView defaultPaymentCardText;
    @BindView(R.id.default_payment_card_icon)
    ImageView defaultPaymentCardIcon;
    @BindView(R.id.tv_no_available_vehicles)
    View tvNoVehicles;
    @BindView(R.id.btn_reserve)
    MaterialDebouncingButton buttonReserve;
    @BindView(R.id.secondary_vehicle_selection_button)
    DebouncingButton secondaryButton;
    @BindView(R.id.reserve_default_payment_card_view)
    View defaultPaymentCardView;
    @BindView(R.id.driver_license_update_view)
    DriverLicenseUpdateView driverLicenseUpdateView;
    @BindView(R.id.reserve_layout)
    LinearLayout reserveLayout;
    @BindView(R.id.recycler_vehicle_type_scroller)
    SmoothScrollHorizontalRecyclerView recyclerVehicleTypes;
    @BindView(R.id.layout_od_sr_switch)
    View layoutScheduleReserve;
    @BindView(R.id.layout_schedule)
    View layoutSchedule;

    /**
     * Adapter behind the vehicle carousel; created in initialize, so any method reading
     * getVehicles() needs initialize to have run.
     */
    VehicleSelectionAdapter vehicleAdapter;
    VehicleTypeTabAdapter vehicleTypeAdapter;
    /**
     * While false, the next completed layout of the vehicle list attaches a fresh snap helper. It
     * is cleared on list reset and whenever the snap helper finds no snappable view.
     */
    boolean vehicleListLaidOut = false;
    boolean vehicleTypesLaidOut = false;
    /**
     * Makes setUpVehicleTypeSlider build the tabs at most once, even when setVehicleTypes is
     * called again.
     */
    boolean vehicleTypeSliderSetUp = false;
    /**
     * View the snap helper last reported as centred; it is read by the reserve, secondary button
     * and button-layout logic.
     */
    VehicleSelectionView selectedVehicleView;
    SnapHelper snapHelper;
    private LinearLayoutManager vehicleSelectionLayoutManager;
    VehicleType selectedVehicleType;
    VehicleTypeTabView selectedVehicleTypeTab;
    /**
     * Vehicle and pricing id the buttons act on. A null pricing id means the id is taken from the
     * centred view at click time (see withPricingIfMissing).
     */
    VehicleReservation reservation;
    /**
     * Holds the delayed button re-enable posted by onVehicleReserved; it is replaced on every
     * reservation so only the latest delay survives.
     */
    Handler handler;
    private DetailsCreditCardData defaultCreditCard;
    private VehiclesAvailableListener vehiclesAvailableListener;
    private ArrayList<CreditCard> availableCreditCards;

    private FragmentManager fragmentManager;
    private Observable networkObservable;
    /**
     * Target index of the last reserve-driven scroll. onVehiclesPriced sets it to -1 so the next
     * reservation on a fresh list jumps straight to its target.
     */
    private int pendingPosition;

    boolean vehicleListFlag = false;
    boolean vehiclesLoaded = false;
    boolean vehicleTypesLoaded = false;
    /**
     * Guards onVehiclesAvailable so it fires once; onVehicleListCleared and onVehiclesLoaded set
     * it back to false.
     */
    boolean availableNotified = false;
    boolean instantRental = false;
    /**
     * Set once a priced list has arrived; from then on onVehiclesLoaded no longer calls
     * onVehiclesChanged. Nothing in this class sets it back to false.
     */
    boolean pricingRefreshed = false;
    /**
     * False during the 300 ms window after a reservation switch; snaps in that window re-apply it,
     * which keeps the buttons disabled.
     */
    private boolean buttonsReady = true;

    public VehicleSelectionContainerView(Context context) {
        super(context);
    }

    public VehicleSelectionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SelectionViewListener selectionViewListener;

    private ProfileModeManager businessChecker;


    /**
     * Recomputes the empty-state views on whole-list changes, inserts and removes. Moves and
     * in-place item changes are not overridden, so they leave the empty state as it is.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Setup the Multi day button, reserve a car button, and the credit card selector
     *
     * @param marketType     the market type of the market to configure the schedule and vehicle views for
     * @param fragmentManager the fragment manager
     */
    public void initialize(MarketType marketType, FragmentManager fragmentManager) {
        // Inflating with attachToRoot true makes the layout children of this view; the binding
        // must come before any use of the bound fields, including updateReserveButton below.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.vehicle_selection_container_view, this, true));

        this.fragmentManager = fragmentManager;

        // Must exist before updateReserveButton, which asks it whether the profile is a business
        // one.
        businessChecker = new ProfileModeManager(ApplicationHelper.getInstance(getContext()), Lordedex.Companion.getInstance());

        updateReserveButton();

        // The adapter takes vehicleListFlag as it stands at this moment; it is false unless set
        // before initialize.
        vehicleAdapter = new VehicleSelectionAdapter(vehicleListFlag);
        vehicleAdapter.registerAdapterDataObserver(adapterDataObserver);
        vehicleAdapter.setVehicleClickListener(this);

        // This layout manager attaches the snap helper itself on its first completed layout (see
        // getVehicleSelectionLayoutManager).
        vehicleSelectionLayoutManager = getVehicleSelectionLayoutManager();
        vehicleSelectionLayoutManager.setItemPrefetchEnabled(true);

        recyclerVehicleList.setLayoutManager(vehicleSelectionLayoutManager);
        recyclerVehicleList.setAdapter(vehicleAdapter);
        recyclerVehicleList.setHasFixedSize(true);

        // Runs only for a logged-in customer; errors are swallowed and success fills the default
        // card view.
        loadPaymentCards(false);
        // The context must be a MainActivity, otherwise the cast throws ClassCastException.
        driverLicenseUpdateView.setActivity((MainActivity) getContext());

        TextView goToSchedule = (TextView) findViewById(R.id.tv_schedule);
        if (goToSchedule != null) {
            goToSchedule.setPaintFlags(goToSchedule.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        updateScheduleViews(marketType);
        // The pending verification panel starts shifted 500 pixels down on the Y axis.
        pendingVerificationLayout.setTranslationY(500);

        // Errors are ignored; each online status goes to onNetworkChanged. onDetachedFromWindow
        // disposes of the subscription, and only initialize subscribes again.
        networkObservable = Lordedex.Companion.observeNetwork(getContext(),
                error -> null,
                status -> onNetworkChanged(status)
        );
    }

    /**
     * Kotlin function types that return Unit accept null from Java; this callback discards the
     * error.
     */
    private static Unit ignorePaymentError(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    /**
     * The status goes through setButtonsEnabled, which also checks NetworkAdapter, so the buttons
     * are enabled only when both say online.
     */
    private Unit onNetworkChanged(Boolean isOnline) {
        setButtonsEnabled(isOnline);
        return null;
    }

    /**
     * Runs 300 ms after onVehicleReserved disabled the buttons, and lifts the buttonsReady block
     * that snaps would otherwise re-apply.
     */
    private void enableButtonsDelayed() {
        buttonsReady = true;
        setButtonsEnabled(true);
    }

    /**
     * Does nothing when no customer is logged in: neither callback runs and the card view keeps
     * its visibility. refresh is passed straight to the API call.
     */
    private void fetchPaymentCards(Boolean refresh, Function1<? super com.lordedex.api.interfaces.Error, Unit> onError, Function0<Unit> onSuccess) {
        Lordedex api = Lordedex.Companion.getInstance();
        if (api.isCustomerLoggedIn()) {
            defaultPaymentCardView.setVisibility(VISIBLE);
            api.getPaymentCards(
                    refresh, error -> invokeErrorCallback(onError, error),
                    cards -> storeCardsAndNotify(onSuccess, cards)
            );
        }
    }

    /**
     * Null-tolerant so callers can pass no error handler.
     */
    private static Unit invokeErrorCallback(
            Function1<? super com.lordedex.api.interfaces.Error, Unit> onError, com.lordedex.api.interfaces.Error error) {
        if (onError != null) {
            onError.invoke(error);
        }
        return null;
    }

    /**
     * Copies the cards into a new ArrayList before notifying, so onSuccess always sees the updated
     * availableCreditCards.
     */
    private Unit storeCardsAndNotify(Function0<Unit> onSuccess, List<CreditCard> cards) {
        availableCreditCards = new ArrayList(cards);
        if (onSuccess != null) {
            onSuccess.invoke();
        }
        return null;
    }

    /**
     * A negative position, which indexOfNearestVehicle returns when the vehicle is the farthest,
     * means append at the end.
     */
    private void addVehicleAt(int position, Vehicle vehicle) {
        if (position < 0) {
            vehicleAdapter.appendItem(vehicle);
        } else {
            vehicleAdapter.addOrUpdateVehicle(position, vehicle);
        }
    }

    /**
     * Returns the position of the first vehicle farther from the current location than the given one,
     * or -1 when the given vehicle is the farthest.
     */
    private int indexOfNearestVehicle(Vehicle vehicle) {
        // An empty list returns 0, which addVehicleAt sends to addOrUpdateVehicle(0) rather than
        // appendItem. The scan assumes the list is sorted by ascending distance, as
        // onVehiclesPriced produces. Example: list distances 100, 250 and 400; a new vehicle at
        // 300 returns index 2 and lands before the 400 one, while one at 500 returns -1 and is
        // appended.
        if (getVehicles().isEmpty()) {
            return 0;
        }

        LatLng currentLocation = LocationUtil.INSTANCE.getLatLng();
        double distance = GeoUtils.distance(VehicleValidator.toLatLng(vehicle), currentLocation);

        for (int i = 0; i < getVehicles().size(); i++) {
            Vehicle compVehicle = getVehicles().get(i);

            LatLng compLatLng = VehicleValidator.toLatLng(compVehicle);
            double distFromCurrentVehicle = GeoUtils.distance(compLatLng, currentLocation);

            if (distance < distFromCurrentVehicle) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Background fetch: errors are ignored and success refreshes the default card view.
     */
    private void loadPaymentCards(boolean refresh) {
        fetchPaymentCards(refresh, error -> ignorePaymentError(error), () -> updateDefaultCard());
    }

    /**
     * Forces a refresh, and both outcomes open the card picker. On an error the picker gets
     * whatever availableCreditCards already held.
     */
    private void loadPaymentCardsForSelection() {
        fetchPaymentCards(true, error -> onCardsFailed(error), () -> onCardsFailedNoError());
    }

    /**
     * defaultCreditCard is overwritten only when a default card is found, so an earlier value
     * survives a list without one. showCard runs even with a null card.
     */
    private Unit updateDefaultCard() {
        CreditCard defaultCard = CalendarDialogHelper.getDefaultCard(availableCreditCards);
        if (defaultCard != null) {
            defaultCreditCard = new DetailsCreditCardData(defaultCard.getCardType().toString(), defaultCard.getLastFourDigits(), defaultCard.getCardTag().toString());
        }
        CalendarDialogHelper.showCard(getContext(), defaultCard, defaultPaymentCardIcon, defaultPaymentCardText);
        return null;
    }

    private Unit onCardsFailedNoError() {
        openCreditCardFragment();
        return null;
    }

    private Unit onCardsFailed(com.lordedex.api.interfaces.Error error) {
        openCreditCardFragment();
        return null;
    }

    /**
     * Returns a new reservation and never assigns the field. It keeps the reservation's vehicle
     * but takes the pricing id from the centred view. Example: reservation (car A, null) with car
     * A centred at pricing id P gives (car A, P); with no snapped vehicle view the original
     * reservation is returned unchanged.
     */
    private VehicleReservation withPricingIfMissing(VehicleReservation reservation) {
        if (reservation.getPricingId() == null) {
            VehicleSelectionView vehicleView = findCurrentVehicleView();
            if (vehicleView != null) {
                return new VehicleReservation(reservation.getVehicle(), vehicleView.getPricingId());
            }
        }
        return reservation;
    }

    /**
     * snapHelper is null until the first layout has completed. Calling findSnapView here also runs
     * the custom helper's side effects: selectedVehicleView, reservation, buttons and listener
     * calls.
     */
    private VehicleSelectionView findCurrentVehicleView() {
        if (recyclerVehicleList == null || recyclerVehicleList.getLayoutManager() == null) {
            return null;
        }
        SnapHelper helper = snapHelper;
        if (helper == null) {
            return null;
        }
        View view = helper.findSnapView(vehicleSelectionLayoutManager);
        if (view instanceof VehicleSelectionView) {
            return (VehicleSelectionView) view;
        }
        return null;
    }

    /**
     * Matches by id only. A vehicle with a null id never matches, and -1 means not in the
     * carousel.
     */
    private int indexOfVehicle(Vehicle vehicle) {
        for (int i = 0; i < getVehicles().size(); i++) {
            Long vehicleId = vehicle.getId();
            if (vehicleId != null && vehicleId.equals(getVehicles().get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Always false for a logged-out customer; otherwise it depends on the vehicle, the carsharing
     * services and the current service type.
     */
    public boolean isMultiDaySupported(Vehicle vehicle) {
        Lordedex api = Lordedex.Companion.getInstance();
        return api.isCustomerLoggedIn()
                && VehicleExtKt.isMultiDaySupported(vehicle, Carsharing.Companion.getInstance().getCarsharingServices(), businessChecker.getServiceType());
    }

    private boolean isSelectedVehicleMultiDay() {
        return selectedVehicleView != null && selectedVehicleView.getVehicle() != null && isMultiDaySupported(selectedVehicleView.getVehicle());
    }

    public boolean isInstantRentalAvailable() {
        return Lordedex.Companion.getInstance().isCustomerLoggedIn() &&
                instantRental;
    }

    /**
     * True only when the vehicle is the reserved one, the carousel is at rest and holds more than
     * one vehicle; onVehicleAction then scrolls before removing it.
     */
    private boolean isScrollToReservedNeeded(Vehicle vehicle) {
        Long vehicleId = vehicle.getId();
        return reservation != null
                && vehicleId != null
                && vehicleId.equals(reservation.getVehicle().getId())
                && recyclerVehicleList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && getVehicles().size() > 1;
    }

    // "0" is the id of the "All cars" tab
    private boolean matchesVehicleType(Vehicle vehicle) {
        // With no tab adapter (zero or one vehicle type) every vehicle passes. With tabs but no
        // type selected yet, every vehicle is rejected.
        return vehicleTypeAdapter == null ||
                (selectedVehicleType != null && selectedVehicleType.getVehicleTypeId().equals("0")) ||
                (selectedVehicleType != null && vehicle.isOf(selectedVehicleType));
    }

    /**
     * Inserts a matching vehicle at its distance-ordered position.
     */
    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        if (matchesVehicleType(vehicle)) {
            int vehicleIndex = indexOfNearestVehicle(vehicle);
            addVehicleAt(vehicleIndex, vehicle);
        }
    }

    @Override
    public void onVehicleListReset() {
        // Clearing the flag makes the next layout attach a new snap helper for the emptied list.
        vehicleListLaidOut = false;
        vehicleAdapter.clearItems(false);
        reservation = null;
        onVehiclesLoaded();
    }

    /**
     * Notifies only when the carousel still holds vehicles and a listener is set;
     * availableNotified is reset only in that case.
     */
    @Override
    public void onVehicleListCleared() {
        reservation = null;
        if (!getVehicles().isEmpty()) {
            if (null != vehiclesAvailableListener) {
                vehiclesAvailableListener.onVehiclesChanged();
                availableNotified = false;
            }
        }
    }

    /**
     * Nothing happens without a reservation. A click on the reserved vehicle re-focuses it through
     * the listener; any other vehicle is scrolled into the centre, and the snap then selects it.
     */
    @Override
    public void onVehicleClick(int position, View view) {
        if (view instanceof VehicleSelectionView) {
            Vehicle vehicle = ((VehicleSelectionView) view).getVehicle();
            if (vehicle != null && reservation != null) {
                if (Objects.equals(vehicle.getId(), reservation.getVehicle().getId())) {
                    selectionViewListener.focusVehicle(reservation.getVehicle());
                } else {
                    recyclerVehicleList.smoothScrollToPosition(position);
                }
            }
        }
    }

    /**
     * One factory serves both carousels. findSnapView, which runs whenever the snap helper looks
     * for the centred view, branches on whether that view is a vehicle card or a type tab. Each
     * helper instance has its own firstSelection.
     */
    private SnapHelper getPagerSnapHelper() {
        return new PagerSnapHelper() {
            // The first snap only focuses the vehicle when the customer is inside the market
            private boolean firstSelection = true;

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View newView = super.findSnapView(layoutManager);
                if (newView instanceof VehicleSelectionView) {
                    selectedVehicleView = (VehicleSelectionView) newView;
                    Vehicle currentVehicle = reservation == null ? null : reservation.getVehicle();

                    updateReserveAndSecondaryButtons();

                    // Compares object references, not ids, so a different Vehicle instance for the
                    // same car also starts a new reservation.
                    if (currentVehicle != selectedVehicleView.getVehicle()) {
                        reservation = new VehicleReservation(selectedVehicleView.getVehicle(), selectedVehicleView.getPricingId());
                        // Only the very first snap of this helper can skip focusing, and only when
                        // the customer is outside the current market.
                        if (MarketExtKt.isCustomerInsideMarket(Lordedex.Companion.getInstance().getCurrentMarketIfAvailable()) || !firstSelection) {
                            selectionViewListener.focusVehicle(reservation.getVehicle());
                        }
                        firstSelection = false;
                        // Re-applies buttonsReady, so a snap during the 300 ms reservation window
                        // keeps the buttons disabled.
                        setButtonsEnabled(buttonsReady);
                    }
                    // Fires on every vehicle snap lookup, even when the centred vehicle did not
                    // change.
                    selectionViewListener.onVehicleSnapped();

                } else if (newView instanceof VehicleTypeTabView) {
                    VehicleTypeTabView newTypeTab = (VehicleTypeTabView) newView;
                    if (selectedVehicleTypeTab != null) {
                        selectedVehicleTypeTab.deselect();
                    }
                    selectedVehicleTypeTab = newTypeTab;
                    newTypeTab.select();
                    // The tab highlight moves on every lookup, but the listener hears about a type
                    // change only when the type differs from the one stored.
                    if (selectedVehicleType == null || (!selectedVehicleType.equals(selectedVehicleTypeTab.getVehicleType()))) {
                        selectedVehicleType = selectedVehicleTypeTab.getVehicleType();
                        selectionViewListener.onVehicleTypeChanged(selectedVehicleType.getVehicleTypeId());
                    }
                } else {
                    // No snappable view, for example an empty list, clears the flag so the next
                    // layout re-attaches a snap helper.
                    vehicleListLaidOut = false;
                }
                return newView;
            }
        };
    }

    private LinearLayoutManager getVehicleSelectionLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (!vehicleListLaidOut) {
                    vehicleListLaidOut = true;
                    // SnapHelper.attachToRecyclerView throws IllegalStateException if another
                    // fling listener is set, so the old one is removed first.
                    recyclerVehicleList.setOnFlingListener(null);
                    snapHelper = getPagerSnapHelper();
                    snapHelper.attachToRecyclerView(recyclerVehicleList);
                }
            }
        };
    }

    private LinearLayoutManager getVehicleTypeLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (!vehicleTypesLaidOut) {
                    vehicleTypesLaidOut = true;
                    recyclerVehicleTypes.setOnFlingListener(null);
                    // Positions the row on the adapter's selected tab before snapping starts;
                    // vehicleTypeAdapter must already be set, as setUpVehicleTypeSlider does
                    // before it sets this layout manager.
                    recyclerVehicleTypes.scrollToPosition(vehicleTypeAdapter.getSelectedPosition());
                    SnapHelper helper = getPagerSnapHelper();
                    helper.attachToRecyclerView(recyclerVehicleTypes);
                }
            }
        };
    }


    @Override
    public void onVehicleReserved(Vehicle vehicle) {
        // Cancels any pending re-enable from an earlier reservation before a new handler takes
        // over.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler();

        // -1 when there is no reservation or the reserved vehicle is no longer listed.
        int currentIndex = reservation != null ? indexOfVehicle(reservation.getVehicle()) : -1;
        int replacementIndex = indexOfVehicle(vehicle);

        notifyVehiclesAvailable();

        // Both vehicles listed: the buttons stay disabled for 300 ms while the carousel moves, and
        // the new reservation carries no pricing id, so the reserve path reads it from the view.
        if (currentIndex > -1 && replacementIndex > -1) {
            buttonsReady = false;
            setButtonsEnabled(false);
            reservation = new VehicleReservation(vehicle, null);
            handler.postDelayed(() -> enableButtonsDelayed(), 300);

            int indexDiff = Math.abs(currentIndex - replacementIndex);
            // Long jumps move instantly to three positions short of the target, then smooth-scroll
            // the rest once the jump produces a scroll event. Example: current 2, target 10 jumps
            // to 7 and glides to 10; current 12, target 4 jumps to 7 and glides to 4. Gaps of
            // three or less glide the whole way.
            if (indexDiff > 3) {
                setSelectionScrollListener(replacementIndex);
                if (currentIndex < replacementIndex) {
                    recyclerVehicleList.scrollToPosition(replacementIndex - 3);
                } else if (currentIndex > replacementIndex) {
                    recyclerVehicleList.scrollToPosition(replacementIndex + 3);
                }
            } else {
                recyclerVehicleList.smoothScrollToPosition(replacementIndex);
            }
        } else if (replacementIndex > -1) {
            reservation = new VehicleReservation(vehicle, null);
            // Only the new vehicle is listed. Right after a priced list (pendingPosition -1) the
            // index is just recorded and jumped to; otherwise the jump is followed by a smooth
            // scroll. A target equal to pendingPosition causes no scroll.
            if (replacementIndex != pendingPosition) {
                if (pendingPosition == -1) {
                    pendingPosition = replacementIndex;
                } else {
                    setSelectionScrollListener(replacementIndex);
                }
                recyclerVehicleList.scrollToPosition(replacementIndex);
            }
        } else {
            // The vehicle is not in the carousel, so the customer is told it is already reserved.
            Toaster.show(getContext(), getContext().getString(R.string.reservation_error_vehicle_already_reserved));
        }
    }

    /**
     * One-shot listener: the first onScrolled, such as the one caused by the instant jump, starts
     * the smooth scroll, records the target and removes itself.
     */
    private void setSelectionScrollListener(int smoothIndex) {
        recyclerVehicleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerVehicleList.smoothScrollToPosition(smoothIndex);
                pendingPosition = smoothIndex;

                recyclerVehicleList.removeOnScrollListener(this);
            }
        });
    }

    @Override
    public void onVehiclePricingChanged(Vehicle vehicle) {
        // Only the reserved vehicle matters. Dropping its pricing id makes reserve clicks read the
        // id from the centred view, and the refresh callbacks discard their results.
        if (reservation != null && Objects.equals(vehicle.getId(), reservation.getVehicle().getId())) {
            reservation = new VehicleReservation(reservation.getVehicle(), null);
            Carsharing.Companion.getInstance().refreshPricing(error -> onPricingReceived(error), () -> onPricingReceiveFailed());
        }
    }

    private static Unit onPricingReceived(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    private static Unit onPricingReceiveFailed() {
        return null;
    }

    @Override
    public void onVehicleAction(Vehicle vehicle) {
        // The reserved vehicle is scrolled away from before removal when the carousel is idle and
        // has others; otherwise it is removed at once.
        if (isScrollToReservedNeeded(vehicle)) {
            scrollToAndSelect(vehicle);
        } else {
            updateSelectedVehicle(vehicle);
        }
    }

    private List<Vehicle> getVehicles() {
        return vehicleAdapter.getItems();
    }

    private void removeAddPaymentFragment() {
        // Uses the same tag under which openAddPaymentFragment adds the dialog.
        FragmentTransactions.removeByTag(fragmentManager, BluetoothBannerDialogFragment.class.getSimpleName());
    }

    private void removeCreditCardFragment() {
        // Uses the same tag under which openCreditCardFragment adds the card picker.
        FragmentTransactions.removeByTag(fragmentManager, StationSelectionHost.class.getSimpleName());
    }

    private void scrollToAndSelect(Vehicle vehicle) {
        // Waits for the scroll to settle, then detaches itself and removes the vehicle.
        recyclerVehicleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerVehicleList.removeOnScrollListener(this);
                    updateSelectedVehicle(vehicle);
                }
            }
        });

        // Scrolls to a neighbour of the vehicle: index 0 goes to 1, and any other index goes one
        // left, for example 5 to 4.
        int vehicleIndex = indexOfVehicle(vehicle);
        int offset = 1;
        if (vehicleIndex == 0) {
            offset = vehicleIndex + 1;
        } else {
            offset = vehicleIndex - 1;
        }

        recyclerVehicleList.smoothScrollToPosition(offset);
    }

    private void updateSelectedVehicle(Vehicle vehicle) {
        vehicleAdapter.removeVehicle(vehicle);
    }

    public LinearLayout getPendingVerificationLayout() {
        return pendingVerificationLayout;
    }

    @OnClick(R.id.view_pending_verification)
    void onVerificationPendingClick() {
        selectionViewListener.onVerificationPendingClicked();
    }

    /**
     * Background depends on the business profile. Text comes from getReserveButtonStringRes, and
     * the last flag is true only when the centred vehicle is not multi-day and instant rental is
     * off.
     */
    private void updateReserveButton() {
        int reserveButtonText = getReserveButtonStringRes();
        if (businessChecker.isBusinessProfile()) {
            buttonReserve.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.b2b_button_affirmative));
        } else {
            buttonReserve.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_affirmative));
        }
        ButtonTextHelper.setReserveText(buttonReserve, getContext(), R.string.b2b_reserve_with_business,
                reserveButtonText, !isSelectedVehicleMultiDay() && !isInstantRentalAvailable());
    }

    private int getReserveButtonStringRes() {
        int reserveButtonText;
        // Priority: logged-out text first, then instant rental, then the default reserve text.
        if (!Lordedex.Companion.getInstance().isCustomerLoggedIn()) {
            reserveButtonText = R.string.reserve_car_register_or_login;
        } else if (instantRental) {
            reserveButtonText = R.string.instant_rentals_reserve_button;
        } else {
            reserveButtonText = R.string.vehicle_selection_reserve;
        }
        return reserveButtonText;
    }

    private void updateReserveAndSecondaryButtons() {
        // Multi-day wins over instant rental. Only in the last branch does the reserve layout get
        // MATCH_PARENT width back; the instant rental branch keeps whatever width it had.
        if (selectedVehicleView != null && selectedVehicleView.getVehicle() != null && isMultiDaySupported(selectedVehicleView.getVehicle())) {
            showMultiDayButton();
        } else if (isInstantRentalAvailable()) {
            showInstantRentalButton();
        } else {
            secondaryButton.setVisibility(View.GONE);
            reserveLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            reserveLayout.requestLayout();
        }
        ButtonTextHelper.setReserveText(buttonReserve, getContext(), R.string.b2b_reserve_with_business,
                getReserveButtonStringRes(), !isSelectedVehicleMultiDay() && !isInstantRentalAvailable());
    }

    private void setButtonsEnabled(boolean enabled) {
        // Both buttons also require NetworkAdapter to report online, so passing true offline still
        // disables them.
        buttonReserve.setEnabledWithAlpha(enabled && NetworkAdapter.INSTANCE.isOnline());
        secondaryButton.setEnabledWithAlpha(enabled && NetworkAdapter.INSTANCE.isOnline());
    }

    private void openAddPaymentFragment() {
        removeAddPaymentFragment();
        Fragment addPaymentFragment = BluetoothBannerDialogFragment.Companion.newInstance();
        // Opens the dialog after removing any earlier instance under the same tag.
        FragmentTransactions.add(fragmentManager, addPaymentFragment, BluetoothBannerDialogFragment.class.getSimpleName(), false);
    }

    private void openCreditCardFragment() {
        removeCreditCardFragment();
        // The picker gets the current card list and calls back into selectInUseCard, which reloads
        // the default card.
        StationSelectionHost host = StationSelectionHost.Companion.newInstance(availableCreditCards);
        host.setCardListUpdateListener(this);

        FragmentTransactions.add(fragmentManager, host, StationSelectionHost.class.getSimpleName(), false);
    }

    private void openBusinessFragment(BusinessEntity businessEntity) {
        Fragment businessFragment;
        FragmentTransactions.removeByTag(fragmentManager, BusinessFragment.class.getSimpleName());
        businessFragment = BusinessFragment.Companion.newInstance(businessEntity.getName());
        FragmentTransactions.add(fragmentManager, businessFragment, BusinessFragment.class.getSimpleName(), false);
    }


    @OnClick(R.id.reserve_default_payment_card_view)
    public void onDefaultCreditCardItemClicked() {
        Lordedex api = Lordedex.Companion.getInstance();
        Customer customer = api.getLoggedInCustomer();
        // Deferred payment (business) is checked first and uses the logged-in customer's business
        // entity. Next comes the card picker, which needs multiple-card support and a known
        // default card. Otherwise the add-card screen opens.
        if (businessChecker.isDeferredPaymentEnabled()) {
            openBusinessFragment(customer.getBusinessEntity());
        } else if (api.getSettings().getSupportForMultiplePaymentCards() && defaultCreditCard != null) {
            loadPaymentCardsForSelection();
        } else {
            MainActivity activity = (MainActivity) getContext();
            MainActivityHelper.forActivity(activity).showAddPaymentCard(activity);
        }
    }

    void setUpVehicleTypeSlider(List<VehicleType> vehicleTypes) {
        if (!vehicleTypeSliderSetUp) {
            vehicleTypeSliderSetUp = true;
            // One type: its id is reported and no tabs are built, so vehicleTypeAdapter stays null
            // and every vehicle passes matchesVehicleType. An empty list builds nothing.
            if (vehicleTypes.size() == 1) {
                selectionViewListener.onVehicleTypesLoaded(vehicleTypes.get(0).getVehicleTypeId());
            } else if (vehicleTypes.size() > 1) {
                VehicleType allTypes = new VehicleType(
                        "0",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        getContext().getString(R.string.all_cars),
                        null,
                        null,
                        null,
                        false
                );
                // Inserts the synthetic all-cars type with id "0" at the head of the caller's
                // list, so that list must be mutable; List.add on an unmodifiable list throws
                // UnsupportedOperationException.
                vehicleTypes.add(0, allTypes);
                vehicleTypeAdapter = new VehicleTypeTabAdapter(vehicleTypes);
                vehicleTypeAdapter.setListener(this);

                recyclerVehicleTypes.setLayoutManager(getVehicleTypeLayoutManager());
                recyclerVehicleTypes.setAdapter(vehicleTypeAdapter);
                selectionViewListener.onVehicleTypesLoaded("0");
                recyclerVehicleTypes.setVisibility(VISIBLE);
            }
        }
        // Runs on every call, including repeats, and may fire onVehiclesAvailable.
        vehicleTypesLoaded = true;
        notifyVehiclesAvailable();
    }

    /**
     * Both outcomes of the pricing refresh end in the same tab setup.
     */
    private Unit setTypesWhenUnpriced(List<VehicleType> vehicleTypes) {
        setUpVehicleTypeSlider(vehicleTypes);
        return null;
    }

    private Unit setTypesWhenPriced(List<VehicleType> vehicleTypes, com.lordedex.api.interfaces.Error error) {
        setUpVehicleTypeSlider(vehicleTypes);
        return null;
    }


    /**
     * Show the secondary button for instant rentals or multi day rentals
     */

    private void showInstantRentalButton() {
        // Enables through setEnabled rather than setButtonsEnabled, so no network check or alpha
        // change happens here.
        secondaryButton.setVisibility(VISIBLE);
        secondaryButton.setText(getContext().getString(R.string.instant_rentals_button));
        secondaryButton.setTag(getContext().getString(R.string.instant_rentals_button));
        secondaryButton.setEnabled(true);
    }

    private void showMultiDayButton() {
        secondaryButton.setText(getContext().getString(R.string.multi_day_button));
        secondaryButton.setVisibility(VISIBLE);
        secondaryButton.setTag(getContext().getString(R.string.multi_day_button));
        secondaryButton.setEnabled(true);
        // Shrinks the reserve layout's width to 0 while the secondary button is shown.
        reserveLayout.getLayoutParams().width = 0;
        reserveLayout.requestLayout();
        setButtonsEnabled(true);
        // A second layout request is posted 20 ms later, after the width change above.
        secondaryButton.postDelayed(() -> requestSecondaryLayout(), 20);
    }

    private void requestSecondaryLayout() {
        secondaryButton.requestLayout();
    }

    @OnClick(R.id.layout_od_sr_switch)
    public void scheduleClicked() {
        MainActivity activity = (MainActivity) getContext();
        // Passes the current market as returned, which may be absent.
        MainActivityHelper.forActivity(activity).showSchedule(Lordedex.Companion.getInstance().getCurrentMarketIfAvailable());
    }

    @OnClick(R.id.secondary_vehicle_selection_button)
    void secondaryVehicleSelectionButtonClicked() {
        // As for reserve: before any snap the vehicle shown is the one chosen
        if (reservation == null && selectedVehicleView != null) {
            reservation = new VehicleReservation(selectedVehicleView.getVehicle(), selectedVehicleView.getPricingId());
        }
        // Multi-day does nothing while offline. Otherwise the instant rental path is taken when
        // BleBannerState reports not enabled, and the dialog opens when it reports enabled.
        if (reservation != null && isMultiDaySupported(reservation.getVehicle())) {
            if (NetworkAdapter.INSTANCE.isOnline()) {
                Analytics2.logEvent(getContext().getString(R.string.multi_day_rental_selected), "button");
                vehiclesAvailableListener.onMultiDayVehicleSelected(reservation.getVehicle());
            }
        } else if (!BleBannerState.isEnabled(Lordedex.Companion.getInstance(), BluetoothAdapter.getDefaultAdapter())) {
            if (reservation != null) {
                selectionViewListener.onInstantRental(withPricingIfMissing(reservation));
            }
        } else {
            openAddPaymentFragment();
        }
    }

    @OnClick(R.id.btn_reserve)
    void reserveClicked() {
        // With no reservation, the centred vehicle is reserved instead; with neither, the click
        // does nothing.
        if (reservation != null) {
            selectionViewListener.onReserve(withPricingIfMissing(reservation));
        } else if (selectedVehicleView != null) {
            reservation = new VehicleReservation(selectedVehicleView.getVehicle(), selectedVehicleView.getPricingId());
            selectionViewListener.onReserve(withPricingIfMissing(reservation));
        }
    }

    public ArrayList<CreditCard> getAvailableCreditCards() {
        // Logged out gives an empty list; logged in may still give null before the first fetch
        // completes.
        return Lordedex.Companion.getInstance().isCustomerLoggedIn() ?
                availableCreditCards : new ArrayList<>();
    }

    /**
     * Null both when logged out and before any default card has been found.
     */
    public DetailsCreditCardData getDefaultCreditCardData() {
        return Lordedex.Companion.getInstance().isCustomerLoggedIn() ?
                defaultCreditCard : null;
    }

    @Override
    public void onVehicleTypeSelected(int position) {
        // Only scrolls; the snap helper then selects the tab and reports the type change.
        recyclerVehicleTypes.smoothScrollToPosition(position);
    }

    @Override
    public void selectInUseCard() {
        loadPaymentCards(false);
    }

    @Override
    public void onVehiclesPriced(List<Vehicle> vehicles) {
        // Distances are measured from the API's location, while indexOfNearestVehicle uses
        // LocationUtil.
        LatLng locationLatLng = Lordedex.Companion.getInstance().getLatLng();
        Map<Vehicle, Double> vehicleMapWithDistances = new HashMap<>();
        for (Vehicle vehicle : vehicles) {
            double distance = GeoUtils.distance(locationLatLng, vehicle.getLatlng());
            // Vehicles equal under equals and hashCode collapse into one map entry.
            vehicleMapWithDistances.put(vehicle, distance);
        }


        Map<Vehicle, Double> sortedByDistance = DistanceSortHelper.sortByValue(vehicleMapWithDistances);

        List<Vehicle> sortedList = new ArrayList();

        // The list follows the iteration order of the map DistanceSortHelper returns.
        for (Map.Entry<Vehicle, Double> entry : sortedByDistance.entrySet()) {
            sortedList.add(entry.getKey());
        }

        pendingPosition = -1;

        // Appends to whatever the adapter holds; refreshPricingAndButtons clears it beforehand.
        vehicleAdapter.addItems(sortedList, false);
        // Set before onVehiclesLoaded, so this load already skips onVehiclesChanged.
        pricingRefreshed = true;
        onVehiclesLoaded();
    }

    void onVehiclesLoaded() {
        // A non-empty list marks vehicles loaded and, if a vehicle is centred, reserves it. Only
        // an empty list tries to notify availability here.
        if (!getVehicles().isEmpty()) {
            vehiclesLoaded = true;
            if (selectedVehicleView != null) {
                reservation = new VehicleReservation(selectedVehicleView.getVehicle(), selectedVehicleView.getPricingId());
            }
        } else {
            notifyVehiclesAvailable();
        }
        if (!pricingRefreshed) {
            if (null != vehiclesAvailableListener) {
                vehiclesAvailableListener.onVehiclesChanged();
            }
            availableNotified = false;
        }
    }

    private void notifyVehiclesAvailable() {
        // Because && binds tighter than ||, this evaluates as typesLoaded && ((vehiclesLoaded &&
        // ON_DEMAND) || MIXED). Example: a MIXED market with types loaded notifies even before
        // vehicles load, while ON_DEMAND also needs vehiclesLoaded.
        if (vehicleTypesLoaded &&
                (vehiclesLoaded &&
                        Lordedex.Companion.getInstance().getMarketType() == MarketType.ON_DEMAND || Lordedex.Companion.getInstance().getMarketType() == MarketType.MIXED)) {
            // Fires at most once until availableNotified is reset, and lifts any button block.
            if (null != vehiclesAvailableListener && !availableNotified) {
                vehiclesAvailableListener.onVehiclesAvailable();
                availableNotified = true;
                buttonsReady = true;
                setButtonsEnabled(true);
            }
        }
    }

    private static Unit onPricingUpdateFailed() {
        return null;
    }

    private static Unit onPricingUpdated(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    /**
     * Refresh the pricing of the vehicles, the reserve button and the payment cards
     */
    public void refreshPricingAndButtons() {
        // The carousel stays empty until vehicles are added again through the listener callbacks.
        vehicleAdapter.clearItems(false);
        Carsharing.Companion.getInstance().refreshPricing(error -> onPricingUpdated(error), () -> onPricingUpdateFailed());
        updateReserveButton();
        loadPaymentCards(false);
    }

    /**
     * Update the driver license, default card and button views and hide the pending verification layout.
     */
    public void refreshOnResume() {
        driverLicenseUpdateView.refresh();
        // The panel is hidden with GONE; its translation from initialize stays.
        updateDefaultCardView();
        updateReserveAndSecondaryButtons();
        pendingVerificationLayout.setVisibility(GONE);
    }

    public void updateDefaultCardView() {
        // INVISIBLE rather than GONE keeps the card row's space while logged out.
        defaultPaymentCardView.setVisibility(Lordedex.Companion.getInstance().isCustomerLoggedIn() ? View.VISIBLE : View.INVISIBLE);
    }

    public void refreshPaymentCards() {
        // Forces a fresh fetch rather than cached cards.
        loadPaymentCards(true);
    }

    /**
     * Show no vehicle icon and text if there is no vehicle, otherwise show the reserve button
     * and the secondary button if needed
     */

    void updateEmptyState() {
        // Guards calls made before initialize created the adapter.
        if (vehicleAdapter != null) {
            if (vehicleAdapter.getItemCount() > 0) {
                ivNoVehicles.setVisibility(INVISIBLE);
                tvNoVehicles.setVisibility(INVISIBLE);
                buttonReserve.setVisibility(VISIBLE);
                // Only instant rental shows the secondary button here; the multi-day case is
                // handled on snap. A non-empty list never hides it in this branch.
                if (isInstantRentalAvailable()) {
                    secondaryButton.setVisibility(VISIBLE);
                }
            } else {
                ivNoVehicles.setVisibility(VISIBLE);
                tvNoVehicles.setVisibility(VISIBLE);
                buttonReserve.setVisibility(GONE);
                secondaryButton.setVisibility(GONE);
            }
        }
    }

    public void setCurrentVehicleOnCarousel(int vehicleIndex) {
        // Out-of-range indexes are ignored, including every index on an empty carousel.
        if (vehicleIndex >= 0 && vehicleIndex < vehicleAdapter.getItemCount()) {
            recyclerVehicleList.smoothScrollToPosition(vehicleIndex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposes once and clears the field; re-attaching this view does not subscribe again.
        if (networkObservable != null) {
            networkObservable.dispose();
            networkObservable = null;
        }
    }

    public void setInstantRental(boolean instantRental) {
        this.instantRental = instantRental;
    }

    public void setSelectionViewListener(SelectionViewListener selectionViewListener) {
        this.selectionViewListener = selectionViewListener;
    }

    /**
     * The schedule section is only shown for mixed markets when the configuration allows it
     */

    public void updateScheduleViews(MarketType marketType) {
        // Example: an ON_DEMAND market hides both views; a MIXED market shows them only when the
        // schedule is neither disabled nor hidden in AppConfig.
        if (marketType != MarketType.MIXED || AppConfig.INSTANCE.isScheduleDisabled()) {
            layoutScheduleReserve.setVisibility(GONE);
            layoutSchedule.setVisibility(GONE);
        } else {
            if (AppConfig.INSTANCE.isScheduleHidden()) {
                layoutScheduleReserve.setVisibility(GONE);
                layoutSchedule.setVisibility(GONE);
            } else {
                layoutScheduleReserve.setVisibility(VISIBLE);
                layoutSchedule.setVisibility(VISIBLE);
            }
        }
    }

    public void setVehiclesAvailableListener(VehiclesAvailableListener vehiclesAvailableListener) {
        this.vehiclesAvailableListener = vehiclesAvailableListener;
    }

    @Override
    public void setVehicleTypes(List<VehicleType> vehicleTypes) {
        // Tabs are built only after a pricing refresh, whichever way it ends.
        Carsharing.Companion.getInstance().refreshPricing(error -> this.setTypesWhenPriced(vehicleTypes, error), () -> this.setTypesWhenUnpriced(vehicleTypes));
    }

    public VehicleSelectionView getCurrentSelectedVehicleView() {
        return selectedVehicleView;
    }

    /**
     * onVehiclesChanged fires on list clears and on loads before the first priced list.
     * onVehiclesAvailable fires once per availableNotified cycle. onMultiDayVehicleSelected comes
     * from the secondary button while online.
     */
    public interface VehiclesAvailableListener {
        void onVehiclesChanged();

        void onVehiclesAvailable();

        void onMultiDayVehicleSelected(Vehicle vehicle);
    }

}
