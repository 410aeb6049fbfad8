/*
 * Runs the carsharing home screen: a map child fragment, plus a bottom sheet whose content
 * fragment changes with the current rental's stage. onCreate reads the services from the
 * arguments. onCreateView adds or reuses the map fragment, and that fragment's ready callback
 * starts rental observation. Each rental update passes through handleRentalUpdate and
 * applyRentalState, which move rentalState forward and swap the sheet content. Reserving, instant
 * unlocking, locking, ending and cancelling call the Carsharing singleton with error and success
 * lambdas, and most show a progress dialog whose timeout falls back to a message with the support
 * phone number. onPause releases the observers, the loading manager and the location updater, and
 * onResume reloads services and subscribes again.
 */
package com.lordedex.massiv.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lordedex.api.ble.bluetooth.BluetoothManager;
import com.lordedex.api.impl.enums.MarketType;
import com.lordedex.api.impl.enums.ParkedLocationFeedback;
import com.lordedex.api.impl.enums.Vendor;
import com.lordedex.api.impl.responses.CancellationFees;
import com.lordedex.api.impl.responses.Customer;
import com.lordedex.api.impl.responses.Door;
import com.lordedex.api.impl.responses.Market;
import com.lordedex.api.impl.responses.Rental;
import com.lordedex.api.impl.responses.ScheduledRental;
import com.lordedex.api.impl.responses.Service;
import com.lordedex.api.impl.responses.Settings;
import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.api.impl.responses.VehicleDocument;
import com.lordedex.api.impl.responses.VehicleMarkerUrl;
import com.lordedex.api.impl.utils.LocationUtil;
import com.lordedex.api.interfaces.Carsharing;
import com.lordedex.api.interfaces.Observable;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.api.interfaces.VehicleManagerError;
import com.lordedex.api.interfaces.models.MarketCacheState;
import com.lordedex.api.offline.NetworkAdapter;
import com.lordedex.api.utils.error.errorcode.BleErrorCode;
import com.lordedex.api.utils.error.errorcode.SdkErrorCode;
import com.lordedex.api.utils.error.exception.RestrictedByLocationException;
import com.lordedex.api.utils.error.exception.ServerException;
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothBaseException;
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothConnectionException;
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothModuleException;
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothNotEnabledException;
import com.lordedex.api.utils.error.exception.bluetooth.LockWhileEngineRunningException;
import com.lordedex.api.utils.error.exception.offline.OfflineFirstUnlockException;
import com.lordedex.api.utils.error.exception.offline.OfflineModeException;
import com.lordedex.massiv.activity.BaseActivity;
import com.lordedex.massiv.activity.MainActivity;
import com.lordedex.massiv.bean.VehicleReservation;
import com.lordedex.massiv.view.ActionCheckboxLayout;
import com.lordedex.massiv.view.ActionSheetFragment;
import com.lordedex.massiv.view.DebouncingButton;
import com.lordedex.massiv.view.SheetAction;
import com.lordedex.massiv.view.VehicleSelectionContainerView;
import com.toyotaconnected.share.R;

import analytics.MassivAnalyticsManager;
import app.availability.AvailableVehicleManager;
import app.availability.VerificationPendingHelper;
import bottomsheet.BottomSheetUtils;
import app.config.AlertDialogHelper;
import helpers.AnalyticsHelper;
import app.config.ApiErrorMessageHelper;
import app.config.AppConfig;
import app.config.ApplicationHelper;
import helpers.BusinessHelper;
import app.config.FeatureFlags;
import app.config.FragmentTransactions;
import helpers.FuelCardAdapter;
import app.config.GeoUtils;
import app.config.Logger;
import app.config.LoginRequiredHelper;
import app.config.MainActivityHelper;
import app.config.ProfileModeManager;
import app.config.RegistrationFlowHelper;
import helpers.RentalPolicy;
import app.config.Toaster;
import helpers.VehicleDocumentHelper;
import location.LocationUpdater;
import map.MapPresenter;
import app.torretix.FacilityViewModel;
import tracking.AnalyticsTracker;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.Period;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Carsharing fragment handling the map and the vehicle selection sheet.
 */
public class CarsharingFragment extends BaseFragment implements VehicleSelectionContainerView.VehiclesAvailableListener, RentalInfo, RentalSheetCallback {
    /**
     * onMultiDayVehicleSelected looks this fragment up under this tag in the activity's fragment
     * manager, so the tag used when the fragment is added must match it.
     */
    public static final String TAG = CarsharingFragment.class.getSimpleName();
    /**
     * newInstance stores the services under this key as a parcelable list, and onCreate reads them
     * back into the services set; a fragment without arguments throws in onCreate.
     */
    public static final String ARG_SERVICES = "com.toyotaconnected.share.Service";

    /**
     * ButterKnife fills these bound views in onCreateView, so they are null before the view
     * exists; methods that touch ivGps, the sheet or the schedule switch need a live view.
     */
    @BindView(R.id.carsharing_bottom_sheet)
    FrameLayout carsharingBottomSheet;
    @BindView(R.id.carsharing_map_container)
    View carsharingMapContainer;
    @BindView(R.id.layout_carsharing_buttons)
    View layoutCarsharingButtons;
    @BindView(R.id.iv_gps)
    ImageView ivGps;
    @BindView(R.id.layout_switch_drive_schedule)
    LinearLayout layout_switch_drive_schedule;
    @BindView(R.id.image_schedule)
    ImageView image_schedule;
    @BindView(R.id.text_drive_schedule)
    TextView text_drive_schedule;
    /**
     * Created in initBottomSheet and set to null in onDestroyView. The behavior holds one callback
     * at a time, so addSheetStateListener, setupBottomSheetCallbacks and updateSheetForRental each
     * replace whatever callback was there.
     */
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Bound to the main looper, so sheet fragment transactions posted by showSheetDelayed run on
     * the UI thread even when the request came from elsewhere.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * VehicleSelectionFragment supplies this through setSelectionListener. Rental error handlers
     * use it to push the refreshed vehicle back into the list. It is cleared in onDestroyView, and
     * every use checks it for null.
     */
    private VehicleSelectionFragment.SelectionListener vehicleSelectionListener;
    private CarsharingMapFragment mapFragment;
    /**
     * A shared singleton. fetchServices starts it, while onPause, onServicesReady and
     * setOnlineStatus2 shut it down; loadCarsharingData starts a new fetch only when it is not
     * running.
     */
    private final AvailableVehicleManager loadingManager = AvailableVehicleManager.INSTANCE;
    /**
     * Only setRentalState writes this, apart from the reset in onResume. applyRentalState compares
     * against it so sheet loading and analytics start run on a change of stage, not on every
     * rental update.
     */
    private RentalState rentalState = RentalState.VEHICLE_SELECTION;
    private DamageButtonClickListener damageButtonListener;
    /**
     * Each of the three subscriptions is disposed and set to null in onPause. observeRentalUpdates
     * and observeNetworkState dispose the old handle before subscribing again, so at most one of
     * each stays active.
     */
    private Observable rentalObserver;
    private Observable networkObserver;
    private Observable pendingObserver;
    /**
     * applyRentalState fills these from the rental. updateRentalTimer counts up from bookedAt
     * while booked, and counts down to validUntil while reserved.
     */
    private DateTime bookedAt;
    private DateTime validUntil;
    /**
     * Stays null until the first handleDoorStatus call seeds it with the current hash, so the
     * first door state seen never triggers a failure dialog.
     */
    private Integer lastDoorStatusHash;
    /**
     * performLockAction records the action requested last. handleDoorStatus uses it to choose the
     * lock or unlock failure wording; any value other than LOCK gets the unlock wording.
     */
    private VehicleLockAction lastVehicleAction;

    private LocationUpdater locationUpdater;
    /**
     * LocationUpdater ticks are forwarded to onTimerTick. The tick value is ignored, because the
     * timer reads the current time from the MainActivity clock.
     */
    private LocationUpdater.Listener timeListener = time -> CarsharingFragment.this.onTimerTick(time);
    private ImageView creditPurchaseButton;
    /**
     * Only the public getter and setter use this flag; no logic in this class reads it.
     */
    private boolean carsharingFlag = false;
    /**
     * Set to true by the INSTANT_RENTAL choice and cleared on selection, on a RENTAL choice, or on
     * a VehicleManagerError unlock failure. While true, sheet transitions skip their delays,
     * onVehiclesAvailable does not reveal the sheet, and the reserved stage skips the QR sheet.
     */
    boolean instantRental = false;
    /**
     * onSheetClosed invokes this with null, and it calls onMapReady, which starts
     * observeRentalUpdates. The map being ready is therefore what first subscribes to rental
     * updates.
     */
    private Function1<MapPresenter, Void> mapReadyCallback = createMarketCallback();

    RegistrationFlowHelper rentalFlowManager;

    ProfileModeManager profileManager;

    private ScheduledRental scheduledRental;
    private RentalPolicy rentalPolicy = new RentalPolicy();
    /**
     * Registered in onCreateView and unregistered in onDestroyView. A REPLACED cache state reloads
     * the carsharing data.
     */
    private final Function1<MarketCacheState, Unit> marketCacheListener = state -> onMarketCacheState(state);

    /**
     * Passed in through setMarket before the view exists. onCreateView hands it to the map
     * fragment and then clears it, so it is applied only once; refreshServicesAndMarket reloads
     * data only while this is null.
     */
    private Market market;

    /**
     * This initializer instance is replaced in onCreate by the one from ViewModelProvider, which
     * is scoped to this fragment, so the QR state survives configuration changes.
     */
    private FacilityViewModel qrCodeManager = new FacilityViewModel();

    /**
     * Hands market changes from the map to the selection fragment's schedule views through
     * updateMarketType.
     */
    private final CarsharingMapFragment.MarketListener marketChangeListener = createMarketListener();
    /**
     * onPause sets this to true, and loadCarsharingData sets it back to false before starting a
     * fetch. The fetchServices callback checks it so that a vehicle count arriving after a pause
     * does not touch the UI.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Kotlin function values that forward to methods of this class. They are handed to sheets and
     * to Carsharing calls. Keeping each as one field means the same instance is passed on every
     * call.
     */
    private Function0<Unit> onReturnToMain = () -> goToMain();
    private Function0<Unit> onCancelRentalConfirmed = () -> onCancelRental();
    private Function0<Unit> onLockSuccess = () -> onLockDone();
    private Function0<Unit> onUnlockFirstSuccess = () -> onUnlockFirstDone();
    /**
     * The reservation error path passes through this field. The onReserveError method, which takes
     * the reservation and an error code, calls it and then may reload the customer.
     */
    private Function2<com.lordedex.api.interfaces.Error, Vehicle, Unit> onReserveError = (error, vehicle) -> onUnlockError(error, vehicle);
    private Function1<com.lordedex.api.interfaces.Error, Unit> onLockError = error -> onVehicleManagerError(error);

    /**
     * Vehicle lock actions.
     */
    public enum VehicleLockAction {
        /**
         * performLockAction picks the Carsharing call from this value, and showPerformDialog picks
         * the wording. UNLOCK_FIRST_TIME unlocks like UNLOCK but finishes with
         * onUnlockFirstSuccess, which also tracks the trip as started.
         */
        LOCK,
        UNLOCK,
        UNLOCK_FIRST_TIME,
    }

    /**
     * Specific sub states a rental can be in
     */
    public enum RentalState {
        /**
         * applyRentalState sets the rental stage, and setRentalState forwards each new stage to
         * the map fragment. VEHICLE_SELECTION is used when there is no active rental.
         */
        VEHICLE_SELECTION,
        RESERVED,
        BOOKED_DRIVING,
        BOOK_PARKED,
    }

    /**
     * The host activity must implement this; onAttach throws otherwise. registerDamageCallback
     * hands callbacks to it, which is how deferred unlocks and sheet refreshes are tied to the
     * damage button.
     */
    public interface DamageButtonClickListener {
        void setOnDamageClick(Function1<View, Void> callback);
    }

    /**
     * Content fragments in the sheet container may implement this. Callers find the current
     * fragment by container id and cast it, skipping any fragment that does not implement the
     * interface.
     */
    public interface RentalTimerListener {
        void setOnline(boolean isOnline);

        void updateTimeInfo(String title, Period period, DateTime startTime);

        boolean checkScheduledOverdue(ScheduledRental scheduledRental);
    }

    /**
     * showVehicleSelection reads the market type under this key; a missing value or one that is
     * not a MarketType leaves it null.
     */
    public static final String ARG_MARKET_TYPE = "market_type";

    /**
     * Create a new instance of CarsharingFragment.
     *
     * @param services Available services.
     * @return Created Fragment.
     */
    public static CarsharingFragment newInstance(Set<? extends Service> services, MarketType marketType) {
        // The services are copied into an ArrayList because a Bundle stores parcelables only as
        // lists. The market type is stored as a Serializable.
        CarsharingFragment fragment = new CarsharingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SERVICES, new ArrayList<>(services));
        args.putSerializable(ARG_MARKET_TYPE, marketType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Register click listener for the damage button.
     *
     * @param callback Callback to invoke on click.
     */
    public void registerDamageCallback(Function1 callback) {
        // Needs onAttach to have run, because damageButtonListener is set there.
        damageButtonListener.setOnDamageClick(callback);
    }

    @Override
    public void onGateCodeSelected() {
        // The event is logged before the QR dialog opens in the parent fragment manager.
        AnalyticsHelper.logButtonEvent(getString(R.string.rental_gate_code_selected), "button");
        QrCodeDialogFragment.Companion.showQrDialog(getFragmentManager());
    }

    public void setOnlineStatus2(Boolean isOnline) {
        // Shows a dialog built from the logged-in customer's business entity for the given online
        // state, then restarts the vehicle loading. The sequence clears the vehicles, shuts the
        // manager down and refreshes the selection list; with the manager stopped, the isRunning
        // guard in loadCarsharingData lets a fresh fetch start. Needs a logged-in customer.
        BusinessHelper helper = new BusinessHelper(Lordedex.Companion.getInstance().getLoggedInCustomer().getBusinessEntity());
        showDialog(helper.getTitle(getContext(), isOnline), helper.getButtonText(),
                helper.getMessage(getContext(), isOnline), isOnline);
        if (loadingManager.isRunning()) {
            loadingManager.clearVehicles();
            loadingManager.shutdown();
            Fragment fragment = getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
            if (fragment instanceof VehicleSelectionFragment) {
                ((VehicleSelectionFragment) fragment).refreshView();
            }
        }
        loadCarsharingData();

    }

    public boolean getCarsharingFlag() {
        return carsharingFlag;
    }

    public void setOnlineStatus(boolean isOnline) {
        // The isAdded check keeps the child fragment manager from being used while detached. Only
        // a sheet fragment that implements RentalTimerListener receives the status.
        if (isAdded()) {

            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_carsharing_bottom_sheet_content);
            if (fragment instanceof RentalTimerListener) {
                ((RentalTimerListener) fragment).setOnline(isOnline);
            }
        }
    }

    @Override
    public void requestRefresh() {
        // This does not refresh now. It makes the next damage button click rebuild the vehicle
        // sheet through refreshSheet(true).
        registerDamageCallback(ignored -> onRefreshRequested(ignored));
    }

    @Override
    public void requestRentalRefresh() {
        // As with requestRefresh, the rental sheet refresh is deferred to the damage button click
        // rather than run at once.
        registerDamageCallback(ignored -> onRentalSheetRefresh(ignored));
    }

    @Override
    public void onGateCodeSelectedByButton() {
        onGateCodeSelected();
    }

    @Override
    public void resetBottomSheet() {
        // Delegates to configureBottomSheet, which hands the behavior to
        // BottomSheetUtils.cancelPending.
        configureBottomSheet();
    }

    /**
     * Run a specific callback once the bottom sheet is hidden. If the sheet is still shown it is hidden first
     * and the callback is registered with the behavior.
     *
     * @param callback Callback to run.
     */
    public void runWhenSheetReady(Function0<Void> callback) {
        // When the fragment is not added, the callback is dropped silently and never runs.
        if (!isAdded()) {
            return;
        }
        // The hidden-state listener goes in before configureBottomSheet, so the transition to
        // hidden is not missed. When it fires, restoreSheetCallbacks reinstalls the slide
        // callbacks, replacing the listener, and then runs the callback once.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            //wait for sheet to hide then execute callback.
            addSheetStateListener(() -> restoreSheetCallbacks(callback));
            configureBottomSheet();
        } else {
            //hidden execute the callback now
            callback.invoke();
        }
    }

    public void setCarsharingFlag(boolean isCarsharingFlag) {
        this.carsharingFlag = isCarsharingFlag;
    }

    public void setMarket(Market market) {
        this.market = market;
    }

    /**
     * Run a callback operation when the bottom sheet becomes hidden.
     * If there is a pending callback this will be overwritten.
     *
     * @param addSheetStateListener Callback to run after sheet is hidden.
     */
    private void addSheetStateListener(Function0<Void> addSheetStateListener) {
        // Replaces the sheet's single callback, so slide-driven map padding is off until
        // restoreSheetCallbacks installs setupBottomSheetCallbacks again. The callback runs on
        // every transition to STATE_HIDDEN while it is installed.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    addSheetStateListener.invoke();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                //NOOP
            }
        });
    }

    static CarsharingMapFragment getMapFragment(CarsharingFragment carsharingFragment) {
        // Static accessors that take the fragment as a parameter; the anonymous sheet callback
        // reaches the map fragment and the padding logic through them.
        return carsharingFragment.mapFragment;
    }

    static void applySlide(CarsharingFragment carsharingFragment, float offset) {
        carsharingFragment.updateMapPadding(offset);
    }

    public boolean isSheetVisible() {
        // Every state except STATE_HIDDEN counts as visible, including collapsed, dragging and
        // settling. Needs bottomSheetBehavior, which exists only between onCreateView and
        // onDestroyView.
        return (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN);
    }

    public boolean isSheetHidden() {
        return !isSheetVisible();
    }

    public boolean isInstanceOf(Throwable throwable, Class tClass) {
        // Tolerates null, so onVehicleManagerError can test the BLE and SMS throwables even when
        // only one of them, or neither, is present.
        if (throwable != null && tClass.isInstance(throwable))
            return true;
        return false;
    }

    /**
     * Configure bottom sheet behaviour and listeners.
     */
    private void initBottomSheet() {
        // The behavior has to exist before BottomSheetUtils attaches to it and before any callback
        // is installed. setupBottomSheetCallbacks runs last, so it becomes the active callback.
        bottomSheetBehavior = BottomSheetBehavior.from(carsharingBottomSheet);
        BottomSheetUtils.attach(bottomSheetBehavior);
        configureBottomSheet();
        setupBottomSheetCallbacks();
    }

    private void configureBottomSheet() {
        // Hands the behavior to BottomSheetUtils.cancelPending. showSheetDelayed,
        // runWhenSheetReady and onVehiclesChanged rely on this step before the sheet content
        // changes.
        BottomSheetUtils.cancelPending(bottomSheetBehavior);
    }

    private void setupBottomSheetCallbacks() {
        // Slide offsets become map bottom padding through applySlide, and the presenter is
        // restarted on each slide. A settle into STATE_COLLAPSED moves the map back to the
        // presenter's last position.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // isAlive guards slide events that arrive while the fragment is being torn down.
                if (isAlive()) {
                    applySlide(CarsharingFragment.this, slideOffset);
                    if (getMapFragment(CarsharingFragment.this) != null
                            && getMapFragment(CarsharingFragment.this).mapPresenter != null) {
                        getMapFragment(CarsharingFragment.this).mapPresenter.start();
                    }
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only recenters when the presenter has a last position; a collapse before any
                // position is known leaves the camera as it is.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED
                        && getMapFragment(CarsharingFragment.this).mapPresenter != null
                        && getMapFragment(CarsharingFragment.this).mapPresenter.getLastPosition() != null) {
                    getMapFragment(CarsharingFragment.this).mapPresenter
                            .moveTo(getMapFragment(CarsharingFragment.this).mapPresenter.getLastPosition());
                }
            }
        });
    }

    @OnClick(R.id.iv_gps)
    protected void onGpsClicked() {
        // The button does nothing until the map fragment exists.
        if (mapFragment != null) {
            mapFragment.recenter();
        }
    }

    private void refreshServicesAndMarket() {
        // With no carsharing services, the sheet is revealed only in MIXED markets. Data is
        // reloaded only when a current market exists and no market handed in by setMarket is
        // pending. The title is updated in every case.
        if (Carsharing.Companion.getInstance().getCarsharingServices().isEmpty()) {
            showSheetIfMixed();
        }
        if (Lordedex.Companion.getInstance().getCurrentMarketIfAvailable() != null && market == null) {
            loadCarsharingData();
        }
        updateTitle();
    }

    private void fetchServices() {
        // Runs on the background thread started by loadCarsharingData, and the result is posted to
        // the UI thread. A zero count still reveals the sheet, except in SCHEDULED markets.
        loadingManager.start(getContext(), vehicleCount -> {
            // The count is dropped after onPause or once the activity is gone, so no UI work runs
            // on a detached fragment.
            if (!paused.get() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    hideLoading();
                    if (vehicleCount.intValue() == 0 && Lordedex.Companion.getInstance().getMarketType() != MarketType.SCHEDULED) {
                        showDelayedBottomSheet();
                    }
                });
            }
            // The Kotlin lambda has to return a value; null satisfies the Void result.
            return null;
        });
    }

    private void showDelayedBottomSheet() {
        if (isAlive()) {
            // The delay comes from the bottom_sheet_show_timeout integer resource, the same one
            // showSheetDelayed uses, so both reveal paths wait for the same time.
            BottomSheetUtils.showDelayed(bottomSheetBehavior, getResources().getInteger(R.integer.bottom_sheet_show_timeout));
        }
    }

    private void onTimerTick(long time) {
        // The tick value is not used; updateRentalTimer reads its own current time.
        updateRentalTimer();
    }

    private void updateRentalTimer() {
        // Booked rentals show the time elapsed since bookedAt; reserved rentals show the time left
        // until validUntil. For example, a reservation valid until twelve minutes from now gives a
        // period of twelve minutes starting now, while a booking made 45 minutes ago gives a
        // period of 45 minutes starting at bookedAt. Needs the activity to be a MainActivity for
        // its clock.
        if (isAlive()) {
            DateTime now = new DateTime(((MainActivity) getActivity()).getClock().getCurrentTimeMs());

            Rental rental = Lordedex.Companion.getInstance().getRental();
            if (rental == null) {
                return;
            }

            // Rentals that are neither booked nor reserved leave the sheet untouched.
            if (rental.isBooked() || rental.isReserved()) {

                DateTime startTime;
                Period period;
                String title;

                if (rental.isBooked()) {
                    startTime = bookedAt;
                    period = new Period(bookedAt, now);
                    // Booked rentals get the parked or driving description, depending on the
                    // vehicle status.
                    title = rental.isVehicleStatusBookedParked() ? getString(R.string.carsharing_reservation_parked_description) : getString(R.string.carsharing_reservation_drive_description);
                } else {
                    startTime = now;
                    period = new Period(now, validUntil);
                    title = getString(R.string.reservation_expires);
                }

                RentalTimerListener listener = null;
                // A sheet fragment that does not implement RentalTimerListener throws
                // ClassCastException; it is swallowed and the listener stays null. An empty
                // container casts to null without throwing.
                try {
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_carsharing_bottom_sheet_content);
                    listener = (RentalTimerListener) fragment;
                } catch (Exception ignored) {

                }
                if (listener != null) {
                    // Scheduled rentals get only the overdue check, which logs an extended-rental
                    // event when it returns false. Multi-day rentals get no time update, and all
                    // other rentals receive the title and period worked out above.
                    if (Lordedex.Companion.getInstance().getRental().isScheduledRental()) {
                        boolean isScheduledRentalExpired = listener.checkScheduledOverdue(scheduledRental);
                        if (!isScheduledRentalExpired) {
                            AnalyticsHelper.logButtonEvent(getString(R.string.scheduled_rental_overdue_rental_extended), "event");
                        }
                    } else {
                        if (!Lordedex.Companion.getInstance().getRental().isMultiDayRental())
                            listener.updateTimeInfo(title, period, startTime);
                    }
                }
            }
        }
    }

    private Unit onMarketCacheState(MarketCacheState state) {
        // Any other cache state is ignored.
        if (state == MarketCacheState.REPLACED) {
            loadCarsharingData();
        }
        return Unit.INSTANCE;
    }

    private void loadCarsharingData() {
        // While a fetch is running, repeated calls do nothing. The spinner is shown only when
        // online, when carsharing services exist and when no spinner is already up. paused is
        // cleared before the thread starts so that the result is not dropped.
        if (!loadingManager.isRunning()) {
            if (NetworkAdapter.INSTANCE.isOnline() && Carsharing.Companion.getInstance().getCarsharingServices().size() > 0 && !isLoadingVisible()) {
                showLoading(R.string.loading_message);
            }
            paused.set(false);
            new Thread(() -> fetchServices()).start();
        }
    }

    private void showSelectionIfNoneVisible() {
        // Builds a new selection sheet when none is found, or when the one found is hidden.
        Fragment selectionFragment = getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
        if (selectionFragment == null || !selectionFragment.isVisible()) {
            showVehicleSelection();
        }
    }

    private void refreshSheet(boolean isReservation) {
        // When a vehicle fragment is already current, that same instance is shown again with the
        // new reservation flag; otherwise updateSheetForRental builds a new one.
        Fragment fragment = FragmentTransactions.getCurrentFragment(getChildFragmentManager());
        if (fragment instanceof BaseVehicleFragment) {
            showSheetFragment((BaseVehicleFragment) fragment, isReservation);
        } else {
            updateSheetForRental(isReservation);
        }
    }

    private void refreshRentalSheet() {
        // When a rental fragment is current, it is shown again as it is; otherwise loadRentalState
        // builds the sheet for a non-instant rental.
        if (!isAdded()) {
            return;
        }
        Fragment fragment = FragmentTransactions.getCurrentFragment(getChildFragmentManager());
        if (fragment instanceof BaseRentalFragment) {
            showRentalSheetFragment((BaseRentalFragment) fragment);
        } else {
            loadRentalState(false);
        }
    }

    public void updateScheduledRental(ScheduledRental scheduledRental) {
        // The fragment found under BaseRentalFragment.TAG is cast to BaseRentalFragment; with none
        // found, nothing happens.
        BaseRentalFragment fragment = (BaseRentalFragment) FragmentTransactions.findFragment(getChildFragmentManager(), BaseRentalFragment.TAG);
        if (fragment != null) fragment.showMultiDayReturn(scheduledRental);
    }

    /**
     * Update the fragment in the bottom sheet for the current vehicle state.
     *
     * @param isReservation True if this is a reservation false otherwise.
     */
    private void updateSheetForRental(boolean isReservation) {
        Lordedex.Companion companion = Lordedex.Companion;
        // Scheduled rentals hide the GPS button, make the sheet not clickable and show vehicle
        // details. Others show the vehicle QR sheet with GPS visible and the schedule switch
        // hidden. Needs a current rental.
        if (companion.getInstance().getRental().isScheduledRental()) {
            ivGps.setVisibility(View.GONE);
            carsharingBottomSheet.setClickable(false);
            showSheetFragment(VehicleDetailsFragment.Companion.newInstance(companion.getInstance().getRental().getVehicle()), isReservation);
            // With the sheet callback removed, sliding no longer changes the map padding for
            // scheduled rentals.
            bottomSheetBehavior.setBottomSheetCallback(null);
        } else {
            ivGps.setVisibility(View.VISIBLE);
            layout_switch_drive_schedule.setVisibility(View.GONE);
            carsharingBottomSheet.setClickable(true);
            showSheetFragment(VehicleQrFragment.Companion.newInstance(companion.getInstance().getRental().getVehicle()), isReservation);
        }
    }

    private boolean isMetric(Settings.UnitType measurement) {
        // A null unit setting counts as metric.
        return measurement == null || measurement == Settings.UnitType.METRIC;
    }

    private void showRentalSheetFragment(BaseRentalFragment fragment) {
        // The sheet callback is set before showing. Instant rentals skip both the pre-show cancel
        // and the replace transaction, because both flags are !instantRental.
        fragment.setCallback(this);
        showSheetDelayed(fragment, BaseRentalFragment.TAG, true, !instantRental, !instantRental);
    }

    private void showSheetFragment(BaseVehicleFragment fragment, boolean isReservation) {
        // The return flag carries whether this is a reservation, which the vehicle fragment reads.
        fragment.setCallback(this);
        fragment.setReturnFlag(isReservation);
        showSheetDelayed(fragment, BaseVehicleFragment.TAG, true, !instantRental, !instantRental);

    }

    public void showSheetDelayed(final BaseFragment fragment, final String tag,
                                 final boolean replace, final boolean delay,
                                 final boolean delayedAnimation) {
        // delay only controls whether pending sheet work is cancelled first. The transaction
        // itself is always posted after bottom_sheet_show_timeout, and showFragmentSafely checks
        // isAlive again when the post runs.
        if (isAlive()) {
            if (delay) {
                configureBottomSheet();
            }
            handler.postDelayed(() -> showFragmentSafely(fragment, tag, replace, delayedAnimation), getResources().getInteger(R.integer.bottom_sheet_show_timeout));
        }
    }

    private void showFragmentSafely(BaseFragment fragment, String tag, boolean replace,
                                    boolean delayedAnimation) {
        // The back-stack entry is added only when replace is true and the tag is already in the
        // back stack. delayedAnimation picks replace over add, so instant rentals add the new
        // fragment on top of the existing one. The sheet is revealed after each transaction.
        if (isAlive()) {
            boolean isInBackStack = FragmentTransactions.isInBackStack(getChildFragmentManager(), fragment, tag);
            boolean shouldAddToBackStack = replace && isInBackStack;
            if (delayedAnimation) {
                FragmentTransactions.replace(getChildFragmentManager(), R.id.layout_carsharing_bottom_sheet_content, fragment, tag, shouldAddToBackStack);
            } else {
                FragmentTransactions.add(getChildFragmentManager(), R.id.layout_carsharing_bottom_sheet_content, fragment, tag, shouldAddToBackStack);
            }
            showDelayedBottomSheet();
        }
    }

    /**
     * Display the bottom sheet for mixed menu if the market type is mixed.
     */
    private void showSheetIfMixed() {
        // Called when there are no carsharing services; outside MIXED markets the sheet stays as
        // it is.
        if (Lordedex.Companion.getInstance().getMarketType() == MarketType.MIXED) {
            showDelayedBottomSheet();
        }
    }

    private void handleReservationChoice(ApplicationHelper helper, VehicleReservation reservation) {
        // RENTAL reserves with the confirm-reservation progress text and logs the selection.
        // INSTANT_RENTAL goes through the proximity check. The flag is stored both in this field
        // and in ApplicationHelper. Any other reservation type does nothing.
        switch (reservation.getType()) {
            case RENTAL:
                instantRental = false;
                helper.putBoolean("isInstantRental", false);
                reserveAndUnlock(reservation, R.string.confirm_reservation, false);
                trackReservation(reservation);
                break;
            case INSTANT_RENTAL:
                instantRental = true;
                helper.putBoolean("isInstantRental", true);
                handleInstantRentalUnlock(reservation);
                break;
            default:
                break;
        }
    }

    private void trackReservation(VehicleReservation reservation) {
        // When the marker-type setting is on and the vehicle has a marker, the marker name is
        // logged; otherwise the vehicle id is logged as a button detail.
        if (Lordedex.Companion.getInstance().getSettings().isVehicleMarkerTypeEnabled()) {
            VehicleMarkerUrl vehicleMarker = reservation.getVehicle().getVehicleMarker();
            if (vehicleMarker != null) {
                AnalyticsHelper.logMarkerEvent(getString(R.string.rental_reserve_car_selected), String.valueOf(reservation.getVehicle().getId()),
                        vehicleMarker.getName());
            } else {
                AnalyticsHelper.logDetailEvent(getString(R.string.rental_reserve_car_selected), "button",
                        getString(R.string.vehicle_key), String.valueOf(reservation.getVehicle().getId()));
            }
        } else {
            AnalyticsHelper.logDetailEvent(getString(R.string.rental_reserve_car_selected), "button",
                    getString(R.string.vehicle_key), String.valueOf(reservation.getVehicle().getId()));
        }
    }

    private void setRentalState(RentalState state, Rental rental) {
        // The map receives the new stage and rental before the field changes; VEHICLE_SELECTION is
        // passed with a null rental.
        mapFragment.applyModeAndRental(state, rental);
        rentalState = state;
    }


    private void handleInstantRentalUnlock(VehicleReservation reservation) {

        Lordedex.Companion companion = Lordedex.Companion;
        Settings settings = companion.getInstance().getSettings();
        Settings.UnitType units = settings.getUnits();
        Double lockMaxRange = settings.getLockButtonDistanceMeters();
        LatLng vehicleLatLng = companion.getInstance().getLatLng();
        LatLng latLng = reservation.getVehicle().getLatlng();
        double distance = GeoUtils.distance(LocationUtil.INSTANCE.getLatLng(), latLng);

        Long customerId = companion.getInstance().getLoggedInCustomer().getId();

        if (companion.getInstance().getSettings().isVehicleMarkerTypeEnabled()) {
            VehicleMarkerUrl vehicleMarker = reservation.getVehicle().getVehicleMarker();
            if (vehicleMarker != null) {
                AnalyticsHelper.logEventWithMarker(
                        "instant_rental_unlock_selected",
                        distance,
                        vehicleLatLng,
                        customerId,
                        latLng,
                        reservation.getVehicle().getId(),
                        vehicleMarker.getName()
                );
            } else {
                AnalyticsHelper.logEvent("instant_rental_unlock_selected",
                        distance,
                        vehicleLatLng,
                        customerId,
                        latLng,
                        reservation.getVehicle().getId()
                );
            }
        } else {
            AnalyticsHelper.logEvent("instant_rental_unlock_selected",
                    distance,
                    vehicleLatLng,
                    customerId,
                    latLng,
                    reservation.getVehicle().getId()
            );
        }

        if (lockMaxRange != null) {
            // Being exactly at the limit counts as in range.
            if (lockMaxRange >= distance) {
                reserveAndUnlock(reservation, R.string.rental_unlock_progress_message, true);
            } else {
                // For imperial units the limit is shown in feet. For example, 50 m × 3.28084 =
                // 164.04, and intValue gives 164 in the message; a vehicle 80 m away with a 50 m
                // limit takes this branch.
                Double lockMaxRangeUnit = isMetric(units) ? lockMaxRange.doubleValue()
                        : lockMaxRange.doubleValue() * 3.28084;
                AnalyticsHelper.logEvent("instant_rental_unlock_distance_error",
                        distance,
                        vehicleLatLng,
                        customerId,
                        latLng,
                        reservation.getVehicle().getId()
                );
                showErrorDialog(getString(R.string.instant_rentals_proximity_message, Integer.valueOf(lockMaxRangeUnit.intValue())), getString(R.string.ok));
            }
        }
    }

    /**
     * Create a rental and unlock the associated vehicle.
     *
     * @param reservation    The pending reservation.
     * @param progressString Resource id for progress string.
     * @param instantRental  True if this is an instant rental, false otherwise.
     */
    private void reserveAndUnlock(VehicleReservation reservation, int progressString, boolean instantRental) {
        // onReservationConfirmed waits until MainActivityHelper reports the activity ready. The
        // credit button is hidden right away, before the rental exists.
        MainActivityHelper.forActivity((MainActivity) getActivity()).runWhenReady(() -> {
            onReservationConfirmed(reservation, instantRental, progressString);
            return Unit.INSTANCE;
        }, true);
        setCreditButtonVisibility(View.GONE);
    }

    private Void onReservationConfirmed(VehicleReservation reservation, boolean instantRental, int progressString) {
        // The reserved event is tracked and flushed before the request. The profile mode comes
        // from profileManager. Instant rentals cancel pending sheet work, show a timed progress
        // dialog and create an instant rental. Other rentals pick a parking loader for
        // LOT_PROVIDER vehicles, a timed progress dialog in the G2 app, or a plain spinner, and
        // then create the rental. Both error paths reload the customer when the error code is
        // 3007.
        if (isAlive()) {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            tracker.track(getString(R.string.event_name_mobile_trip_reserved), new HashMap<>());
            MassivAnalyticsManager.Companion.forAnalytics(tracker).flush();
            Customer.ProfileMode mode = profileManager.isBusinessProfile() ? Customer.ProfileMode.BUSINESS : Customer.ProfileMode.PERSONAL;
            if (instantRental) {
                configureBottomSheet();
                showProgressWithTimeout(progressString, false,
                        (long) getResources().getInteger(R.integer.lock_unlock_dialog_timeout_milliseconds),
                        () -> onInstantUnlockTimeout());
                //Reload customer when creation fails with error code 3007.
                Carsharing.Companion.getInstance().createInstantRental(reservation.getVehicle(), reservation.getService(), mode,
                        reservation.getPromotion(), error -> onReserveError(reservation, 3007, error),
                        () -> onInstantRentalCreated());
            } else {
                if (reservation.getVehicle().getVehicleFeedbackLocation() == ParkedLocationFeedback.LOT_PROVIDER) {
                    showParkingLoading(progressString, getResources().getString(R.string.parking_reservation_loading_left),
                            getResources().getString(R.string.parking_reservation_loading_right),
                            R.drawable.parking_loading_logo);
                } else if (AppConfig.INSTANCE.isG2App()) {
                    showProgressWithTimeout(progressString, false,
                            (long) getResources().getInteger(R.integer.lock_unlock_dialog_timeout_milliseconds),
                            () -> onRentalProgressTimeout());
                } else {
                    showLoading(progressString);
                }
                Carsharing.Companion.getInstance().createRental(reservation.getVehicle(), reservation.getService(), mode,
                        reservation.getPromotion(), error -> onCreateRentalError(reservation, 3007, error),
                        () -> onRentalCreated());
            }
        }
        return null;
    }

    private Unit onInstantUnlockTimeout() {
        // When the rental has reached reserved by the time the dialog times out, the vehicle sheet
        // is shown; otherwise the sheet is only revealed.
        Rental rental = Lordedex.Companion.getInstance().getRental();
        if (rental != null && rental.isReserved()) {
            updateSheetForRental(false);
        } else {
            showDelayedBottomSheet();
        }
        return null;
    }

    private Unit onInstantRentalCreated() {
        AnalyticsTracker.INSTANCE.track(getString(R.string.event_name_mobile_trip_started), new HashMap<>());
        return null;
    }

    private CarsharingMapFragment.MarketListener createMarketListener() {
        // The lambda parameter hides the market field, so only the market reported by the map is
        // used.
        return market -> updateMarketType(market);
    }

    private void updateMarketType(Market m) {
        // The cast is unchecked; the tag is assumed to belong to a VehicleSelectionFragment.
        // Nothing happens until that fragment's container view exists.
        VehicleSelectionFragment selectionFragment =
                (VehicleSelectionFragment) getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
        if (selectionFragment != null &&
                selectionFragment.vehicleSelectionContainerView != null) {
            selectionFragment.vehicleSelectionContainerView
                    .updateScheduleViews(com.lordedex.api.utils.MarketExtKt.getMarketType(m));
        }
    }

    @OnClick(R.id.layout_switch_drive_schedule)
    public void scheduleClicked() {
        // The context is cast to MainActivity, so this needs that host.
        MainActivityHelper.forActivity((MainActivity) getContext())
                .showSchedule(Lordedex.Companion.getInstance().getCurrentMarketIfAvailable());
    }

    /**
     * Show selection sheet.
     */
    private void showVehicleSelection() {
        // Resets the instant-rental flag in both places and sets the stage to VEHICLE_SELECTION
        // with a null rental. It then builds a selection fragment for the services and the market
        // type argument, and shows it only once the sheet is hidden, through runWhenSheetReady.
        // Only the G2 app shows the schedule switch.
        ivGps.setVisibility(View.VISIBLE);
        ApplicationHelper applicationHelper = ApplicationHelper.getInstance(getContext());
        applicationHelper.putBoolean("isInstantRental", false);
        instantRental = false;
        setRentalState(RentalState.VEHICLE_SELECTION, null);
        MarketType marketType = null;
        Bundle args = getArguments();
        if (args != null && args.getSerializable(ARG_MARKET_TYPE) instanceof MarketType) {
            marketType = (MarketType) args.getSerializable(ARG_MARKET_TYPE);
        }

        // The selection fragment reports back through three callbacks: its listener handle, a
        // chosen reservation that goes through the login gate, and a support request.
        VehicleSelectionFragment selectionFragment = VehicleSelectionFragment.newInstance(services, marketType,
                listener -> setSelectionListener(listener),
                reservation -> handleReservationSelected(applicationHelper, reservation),
                () -> showSupport());
        runWhenSheetReady(() -> showSelectionFragment(selectionFragment));
        if (AppConfig.INSTANCE.isG2App()) {
            layout_switch_drive_schedule.setVisibility(View.VISIBLE);
            text_drive_schedule.setText(getString(R.string.schedule_button_switch));
            image_schedule.setImageResource(R.drawable.ico_schedule_black);
        } else {
            layout_switch_drive_schedule.setVisibility(View.GONE);
        }
    }

    private Void showSelectionFragment(VehicleSelectionFragment selectionFragment) {
        FragmentTransactions.show(getChildFragmentManager(), R.id.layout_carsharing_bottom_sheet_content, selectionFragment, VehicleSelectionFragment.TAG, false);
        return null;
    }

    /**
     * Stores the handle that error paths use to refresh a vehicle in the list.
     */
    private Void setSelectionListener(VehicleSelectionFragment.SelectionListener listener) {
        this.vehicleSelectionListener = listener;
        return null;
    }

    private Void handleReservationSelected(ApplicationHelper helper, VehicleReservation reservation) {
        // Logged-out users are sent to login and the reservation is dropped. With a customer and
        // activity, LoginRequiredHelper gates the flow, and handleReservationChoice runs only from
        // its completion callback. A null customer or activity does nothing.
        Lordedex.Companion companion = Lordedex.Companion;
        if (!companion.getInstance().isCustomerLoggedIn()) {
            MainActivityHelper.forActivity((MainActivity) getActivity()).showLogin((MainActivity) getActivity());
            return null;
        }
        Customer customer = companion.getInstance().getLoggedInCustomer();

        if (customer != null && getActivity() != null) {
            new LoginRequiredHelper(profileManager, customer, rentalFlowManager).show(getActivity(), true, () -> onInstantRentalReady(helper, reservation));
        }
        return null;
    }

    private Unit onInstantRentalReady(ApplicationHelper helper, VehicleReservation reservation) {
        // Wraps handleReservationChoice so it fits the Kotlin completion signature.
        handleReservationChoice(helper, reservation);
        return null;
    }

    private void cancelActiveRental() {
        // Progress shows only while alive. The selection sheet is requested straight after the
        // cancel call rather than after its result, and success continues in endRentalAndRevoke.
        Rental rental = Lordedex.Companion.getInstance().getRental();
        // With no current rental there is nothing to cancel, so only the selection sheet is shown.
        if (rental == null) {
            showSelectionIfNoneVisible();
            return;
        }

        if (isAlive()) {
            showCancelProgress();
        }

        Carsharing.Companion.getInstance().cancelRental(rental, failureHandler, () -> endRentalAndRevoke(rental));

        //Show selection sheet
        showSelectionIfNoneVisible();
    }

    private Unit onCancelRental() {
        // The confirmation sheets reach the cancel flow through this, via onCancelRentalConfirmed.
        cancelActiveRental();
        return null;
    }

    private void showCancelProgress() {
        // When cancelling outlasts the timeout resource, the support phone is fetched and shown in
        // a timeout sheet.
        showProgressWithTimeout(R.string.progress_message_cancelling_rental, false,
                (long) getResources().getInteger(R.integer.cancel_reservation_dialog_timeout_milliseconds),
                () -> fetchSupportPhone());
    }

    private Unit showCancelTimeout(String phone) {
        // The phone number is formatted into the cancel-timeout text.
        showTimeoutError(getString(R.string.reservation_cancel_timeout, phone),
                getString(R.string.reservation_cancel_timeout_button));
        return null;
    }

    private Unit fetchSupportPhone() {
        Lordedex.Companion.getInstance().getSupportPhoneNumber(requestTag, phone -> showCancelTimeout(phone));
        return null;
    }

    private void showTimeoutError(String message, String button) {
        // The sheet is shown in the activity's fragment manager, so it sits above this fragment's
        // own sheet.
        if (isAlive()) {
            ActionSheetFragment.Companion.create(R.color.bottom_sheet_rental_timeout_error_button_color, R.color.bottom_sheet_rental_timeout_error_text_color, null, message, getString(R.string.rental_timeout_error_screen_shown), button, null, null, null, null, null)
                    .show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private Unit endRentalAndRevoke(Rental rental) {
        // The existing selection fragment is put back, when one exists. When facility access
        // applies, revokeFacilitiesAccess runs and both of its outcomes clear the back stack;
        // otherwise the back stack is cleared now. hideLoading does not wait for the revoke
        // result.
        if (isAlive()) {
            Fragment fragment =
                    getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
            if (fragment != null) {
                FragmentTransactions.replace(getChildFragmentManager(),
                        R.id.layout_carsharing_bottom_sheet_content, fragment,
                        VehicleSelectionFragment.TAG, false);
            }

            if (needsFacilityAccess(rental.getVehicle())) {
                Carsharing.Companion.getInstance().revokeFacilitiesAccess(rental.getVehicle().getVin(),
                        error -> onRevokeAccessError(error), () -> onRevokeAccessSuccess());
            } else {
                //Reset navigation
                MainActivityHelper.forActivity((MainActivity) getActivity()).clearBackStack();
            }
            hideLoading();
        }
        return null;
    }

    private boolean needsFacilityAccess(Vehicle vehicle) {
        // Facility access applies only when the access API setting is on and the vehicle has a
        // VIN; a null vehicle gives false.
        boolean accessApiEnabled = Lordedex.Companion.getInstance().getSettings().isAccessApiRequired();
        return accessApiEnabled && vehicle != null && vehicle.getVin() != null;
    }

    private void showLockDialog(Map<String, String> locationMap, final DebouncingButton endSelectButton, DebouncingButton lockAndEndButton, String message, String title) {
        // Location choices are shown only when locationMap is non-null. The end button runs the
        // location-feedback end flow. In the G2 app the park button locks and is added before the
        // end button, so it is listed first.
        List<View> extraActions = new ArrayList<>();
        //Create the bottom sheet.
        ActionSheetFragment sheet = ActionSheetFragment.Companion.create(
                R.drawable.bottom_sheet_cancel_button_background,
                R.color.bottom_sheet_cancel_text_color,
                title,
                message,
                getString(R.string.rental_end_selection_screen_shown),
                null,
                getString(R.string.rental_end_cancel_selected),
                () -> onCancelSelected(),
                locationMap, getResources().getString(R.string.parking_selection_option_in_lot), getResources().getString(R.string.parking_selection_option_on_street));

        endSelectButton.setOnClickListener((view) -> {
            onLocationFeedback(endSelectButton, sheet, view);
        });

        if (AppConfig.INSTANCE.isG2App()) {
            lockAndEndButton.setOnClickListener((view) -> {
                onOneTouchLock(sheet, view);
            });
            extraActions.add(lockAndEndButton);
        }
        extraActions.add(endSelectButton);
        sheet.setButtons(extraActions);
        sheet.show(getActivity().getSupportFragmentManager(), null);
    }


    private void endRentalFlow() {

        if (getActivity() != null && getActivity().getApplication() != null) {
            AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
            analytics.track(getString(R.string.event_name_mobile_trip_completed), new HashMap<>());
            MassivAnalyticsManager.Companion.forAnalytics(analytics).flush();
        }
        if (isAlive()) {
            showProgressWithTimeout(R.string.ending_rental_progress_message, false,
                    (long) getResources().getInteger(R.integer.end_rental_dialog_timeout_milliseconds),
                    () -> onEndTimeout());
        }
        Lordedex.Companion companion = Lordedex.Companion;
        Vehicle vehicle = companion.getInstance().getRental().getVehicle();
        Carsharing carsharing = Carsharing.Companion.getInstance();
        Rental rental = companion.getInstance().getRental();
        Objects.requireNonNull(rental);
        carsharing.endRental(rental, error -> onEndRentalError(error), () -> onRentalEnded(vehicle));

        setCreditButtonVisibility(View.VISIBLE);
    }

    private boolean isParkFeedbackEnabled() {
        // Decides whether the lock and end sheets ask where the car was parked.
        return Lordedex.Companion.getInstance().getSettings().getSendUserLocationFeedbackOnParkEnabled();
    }

    private Unit showPerformDialogTimeout(String phone) {
        // Formats the support phone into the end-booking timeout text.
        showTimeoutError(getString(R.string.end_booking_timeout, phone),
                getString(R.string.end_booking_timeout_button));
        return null;
    }

    private Unit onEndTimeout() {
        // Analytics record the stage name in lower case, for example booked_driving. Failures
        // while logging are written to the log rather than thrown, so the support-phone sheet
        // still appears.
        Lordedex.Companion companion = Lordedex.Companion;
        companion.getInstance().getSupportPhoneNumber(errorHandler, phone -> showPerformDialogTimeout(phone));
        try {
            AnalyticsHelper.logFlowTimeout(getString(R.string.end_rental_flow), "timeout",
                    companion.getInstance().getRental(), rentalState.name().toLowerCase());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return null;
    }

    private Unit onEndRentalError(com.lordedex.api.interfaces.Error error) {
        // All end-rental failures go through handleRentalError.
        handleRentalError(error);
        return null;
    }

    private Unit onRevokeFailed(com.lordedex.api.interfaces.Error error) {
        // A failed revoke still resets navigation, the same as a successful one.
        resetAfterEnd();
        return null;
    }


    private Unit onRevokeComplete() {
        resetAfterEnd();
        return null;
    }

    void showPerformDialog(VehicleLockAction lockAction) {
        // LOCK gets the lock wording; UNLOCK and UNLOCK_FIRST_TIME both get the unlock wording.
        // Any earlier spinner is hidden first, and the dialog is shown only while alive, timing
        // out into performLockActionTimeout.
        hideLoading();

        String actionString;
        String messageString;
        if (lockAction == VehicleLockAction.LOCK) {
            actionString = getString(R.string.lock);
            messageString = getString(R.string.rental_lock_progress_message);
        } else {
            actionString = getString(R.string.unlock);
            messageString = getString(R.string.rental_unlock_progress_message);
        }

        String titleString = getString(R.string.rental_lock_alert_title, actionString);
        if (isAlive()) {
            showDialogWithTimeout(titleString, messageString, false,
                    (long) getResources().getInteger(R.integer.lock_unlock_dialog_timeout_milliseconds),
                    () -> performLockActionTimeout(lockAction));
        }
    }

    private Unit onLockDone() {
        // Lock and plain unlock finish here, and only the dialog is dismissed.
        if (isAlive()) {
            hideLoading();
        }
        return null;
    }

    private Unit onUnlockFirstDone() {
        // Only a first-time unlock tracks the trip as started.
        if (isAdded()) {
            AnalyticsTracker.INSTANCE.track(getString(R.string.event_name_mobile_trip_started), new HashMap<>());
        }
        if (isAlive()) {
            hideLoading();
        }
        return null;
    }

    private Unit performLockActionTimeout(VehicleLockAction action) {
        //Log analytics for unlock timeout.
        if (action == VehicleLockAction.UNLOCK) {
            try {
                AnalyticsHelper.logFlowTimeout(getString(R.string.start_rental_flow), "timeout",
                        Lordedex.Companion.getInstance().getRental(), rentalState.name().toLowerCase());
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        Lordedex.Companion.getInstance().getSupportPhoneNumber(requestTag, phone -> showLockTimeout(phone));
        return null;
    }

    private Unit showLockTimeout(String phone) {
        // Formats the support phone into the lock/unlock timeout text.
        showTimeoutError(getString(R.string.lock_unlock_timeout, phone),
                getString(R.string.lock_unlock_timeout_button));
        return null;
    }

    private Unit onRentalEnded(Vehicle vehicle) {
        // The G2 app confirms the end with a dialog. The existing selection fragment is restored
        // when added. Facility access is revoked when needed, and navigation is reset in every
        // outcome.
        if (AppConfig.INSTANCE.isG2App()) {
            AlertDialogHelper.create(getContext(), getString(R.string.rental_ended), null, getString(R.string.ok)).show();
        }
        Fragment fragment;

        //Reset selection
        if (isAdded()) {
            fragment = getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);

            if (fragment != null) {
                FragmentTransactions.replace(getChildFragmentManager(),
                        R.id.layout_carsharing_bottom_sheet_content, fragment,
                        VehicleSelectionFragment.TAG, false);
            }

        }

        boolean needsFacility = needsFacilityAccess(vehicle);

        if (needsFacility) {
            Carsharing.Companion.getInstance().revokeFacilitiesAccess(vehicle.getVin(),
                    error -> onRevokeFailed(error), () -> onRevokeComplete());
        } else {
            //Reset navigation
            resetAfterEnd();
        }
        return null;
    }

    private void resetAfterEnd() {
        // Navigation reset and spinner removal need a live fragment and a MainActivity host.
        if (isAlive()) {
            MainActivityHelper.forActivity((MainActivity) getActivity()).resetNavigation();
            hideLoading();
        }
    }

    private static Object onCancelSelected() {
        // An empty handler for ActionSheetFragment's cancel slot.
        return null;
    }

    private static Object onOfflineDismissed() {
        return null;
    }

    private void onLocationFeedback(DebouncingButton endSelect, ActionSheetFragment bottomSheet, View v) {
        // The rental end starts before the feedback is sent. Feedback goes out only when the user
        // picked a location, and the sheet is dismissed in either case.
        endRentalFlow();
        if (endSelect.getLocationFeedbackValue() != null) {
            Carsharing.Companion.getInstance().sendLocationFeedback(Lordedex.Companion.getInstance().getRental().getVehicle().getId(),
                    endSelect.getLocationFeedbackValue().getCode(), error -> onLocationFeedbackError(error),
                    () -> onLocationFeedbackSuccess());
        }
        bottomSheet.dismiss();
    }

    private void onOneTouchLock(ActionSheetFragment bottomSheet, View view) {
        // The park button locks without ending the rental.
        performLockAction(VehicleLockAction.LOCK);
        bottomSheet.dismiss();
    }

    private void onLockSelected(ActionSheetFragment bottomSheet, View view) {
        // Each of these handlers starts the action and then dismisses the sheet it came from.
        performLockAction(VehicleLockAction.LOCK);
        bottomSheet.dismiss();
    }

    private void onUnlockSelected(ActionSheetFragment bottomSheet, View view) {
        performLockAction(VehicleLockAction.UNLOCK);
        bottomSheet.dismiss();
    }

    private void onLockConfirmed(InfoSheetFragment infoSheetFragment, View view) {
        performLockAction(VehicleLockAction.LOCK);
        infoSheetFragment.dismiss();
    }

    private void onUnlockConfirmed(InfoSheetFragment infoSheetFragment, View view) {
        performLockAction(VehicleLockAction.UNLOCK);
        infoSheetFragment.dismiss();
    }


    private static Object onLockUnlockCancel() {
        return null;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    private Unit onUnlockError(com.lordedex.api.interfaces.Error error, Vehicle vehicle) {
        // A VehicleManagerError drops the instant flow: the flag is cleared, an unlock failure
        // sheet appears, the vehicle sheet is shown and the current rental state is applied again.
        // Other errors refresh the vehicle in the list, reveal the sheet and go to failureHandler.
        if (isAlive()) {
            if (error.getThrowable() instanceof VehicleManagerError) {
                instantRental = false;
                hideLoading();
                showErrorDialog(getString(R.string.instant_rentals_unlock_failure), getString(R.string.ok));
                updateSheetForRental(false);
                applyRentalState(Lordedex.Companion.getInstance().getRental());
            } else {
                if (vehicleSelectionListener != null) {
                    vehicleSelectionListener.onVehicleUpdated(vehicle);
                }
                showDelayedBottomSheet();
                failureHandler.invoke(error);
            }
        }
        return null;
    }

    private Unit onServicesLoadError(com.lordedex.api.interfaces.Error error) {
        // The spinner is hidden before the alive check; the toast needs a context.
        hideLoading();
        if (isAlive() && getContext() != null) {
            Toaster.show(getContext(), R.string.failed_to_load_application_data);
        }
        return null;
    }

    private Unit onServicesReady() {
        // The loading manager is stopped before refreshServicesAndMarket, whose loadCarsharingData
        // call then sees it idle and can start a fresh fetch.
        hideLoading();
        //Cancel loading manager to stop location retries.
        if (loadingManager.isRunning()) {
            loadingManager.shutdown();
        }
        refreshServicesAndMarket();
        return null;
    }

    /**
     * Set visibility of credit button
     *
     * @param visibility Visibility to apply when credit purchase is available.
     */
    private void setCreditButtonVisibility(int visibility) {
        // The requested visibility applies only when the app flag is on, credit purchase is
        // enabled and the URL is valid. Otherwise the button is hidden whatever the argument.
        if (AppConfig.INSTANCE.getShouldShowBuyPackagesGiftIcon()) {
            Lordedex.Companion companion = Lordedex.Companion;
            if (companion.getInstance().getSettings().isCreditPurchaseEnabled() &&
                    URLUtil.isValidUrl(companion.getInstance().getSettings().getCreditPurchaseUrl())) {
                creditPurchaseButton.setVisibility(visibility);
                return;
            }
        }
        creditPurchaseButton.setVisibility(View.GONE);
    }

    /**
     * open link after clicking credits
     */
    private void openCreditPurchase(View view) {
        // An invalid URL makes the tap do nothing.
        String url = Lordedex.Companion.getInstance().getSettings().getCreditPurchaseUrl();
        if (URLUtil.isValidUrl(url)) {
            FuelCardAdapter.get(getContext()).openUrl(getActivity(), url);
        }
    }

    /**
     * Check if services are available for select screen if not fetch them.
     *
     * @param onError   Callback to invoke when there is an error fetching the services.
     * @param onSuccess Callback to invoke when services have been fetched.
     */
    private void loadServicesIfNeeded(Function1<com.lordedex.api.interfaces.Error, Unit> onError, Function0<Unit> onSuccess) {
        // The check and the fetch request run while holding the Lordedex class lock. When services
        // are already present, onSuccess runs at once on the caller's thread.
        synchronized (Lordedex.class) {
            Lordedex.Companion companion = Lordedex.Companion;

            if (companion.getInstance().getServicesToShow() == null) {

                //Load services we need for crucial endpoints.
                companion.getInstance().getCarsharingServices(onError, set -> onServicesFetched(onError, onSuccess, set));
            } else {
                onSuccess.invoke();
            }
        }
    }

    private Unit onServicesFetched(Function1 onError, Function0 onSuccess, Set loadedServices) {
        // SCHEDULED markets leave for the scheduled-market screen, and onSuccess is not called.
        // Other markets skip initialization when Carsharing already has services, and otherwise
        // initialize it with the loaded set before calling onSuccess.
        if (Lordedex.Companion.getInstance().getMarketType() == MarketType.SCHEDULED) {
            hideLoading();
            MainActivityHelper.forActivity((MainActivity) getActivity()).showScheduledMarket();
        } else {
            Carsharing.Companion companion = Carsharing.Companion;
            if (companion.getInstance().isInitializedWithServices()) {
                onSuccess.invoke();
                return null;
            }
            companion.getInstance().initialize(loadedServices, onError, () -> invokeCallback(onSuccess));
        }
        return null;
    }

    private static Unit invokeCallback(Function0 callback) {
        // Adapts a Function0 so it fits the Kotlin success signature.
        callback.invoke();
        return null;
    }

    private Object onRefreshRequested(Object ignored) {
        // A refresh request triggered by the damage button rebuilds the vehicle sheet as a
        // reservation.
        refreshSheet(true);
        return null;
    }

    private Object onRentalSheetRefresh(Object ignored) {
        refreshRentalSheet();
        return null;
    }

    @Override
    public void onLockUnlockRequested() {
        // When the policy allows unlocking directly, the unlock runs with no sheet. Otherwise a
        // lock and an unlock button are built, with parking options when park feedback is on. The
        // parking-rules setting picks a non-cancelable info sheet; without it an action sheet is
        // used.
        RentalPolicy policy = rentalPolicy;
        Rental rental = Lordedex.Companion.getInstance().getRental();
        AppConfig config = AppConfig.INSTANCE;
        if (policy.canUnlockDirectly(rental, config)) {
            performLockAction(VehicleLockAction.UNLOCK);
            return;
        }

        Map<String, String> locationMap = new HashMap<>();
        final DebouncingButton lockButton = new DebouncingButton(getContext());
        final DebouncingButton unlockButton = new DebouncingButton(getContext());
        lockButton.setText(R.string.lock);
        lockButton.setAnalytic(getString(R.string.rental_lock_unlock_lock_selected));
        lockButton.setStateListAnimator(null);
        unlockButton.setText(R.string.unlock);
        unlockButton.setAnalytic(getString(R.string.rental_lock_unlock_lock_selected));
        unlockButton.setStateListAnimator(null);
        String title = null;
        if (isParkFeedbackEnabled()) {
            locationMap.put(getResources().getString(R.string.parking_selection_option_off_street), ParkedLocationFeedback.LOT_OTHER.getCode());
            locationMap.put(getResources().getString(R.string.parking_selection_option_on_street), ParkedLocationFeedback.ONSTREET.toString());
            title = getResources().getString(R.string.parking_selection_title);
            AnalyticsHelper.logParkingPrompt(getContext(), lockButton);
        } else {
            // Without park feedback the map becomes null, so the action sheet shows no location
            // choices.
            locationMap = null;
        }
        //Create the bottom sheet.
        if (config.getShouldShowParkingRulesScreen()) {
            List<View> extraActions = new ArrayList<>();

            // Five point strings are formatted into the parking-rules template using the default
            // locale.
            String infoText = String.format(Locale.getDefault(),
                    getString(R.string.parking_rules_lock_unlock_points),
                    getString(R.string.rental_park_info_screen_point_1_east_bay),
                    getString(R.string.rental_park_info_screen_point_2_sacramento),
                    getString(R.string.rental_park_info_screen_point_3_san_francisco),
                    getString(R.string.rental_park_info_screen_point_4_seattle),
                    getString(R.string.rental_park_info_screen_point_5_other));

            InfoSheetFragment infoSheetFragment = InfoSheetFragment.Companion.newInstance(
                    getString(R.string.rental_lock_info_screen_headline),
                    getString(R.string.rental_lock_info_screen_Introduction_headline),
                    infoText,
                    getString(R.string.rental_lock_info_screen_park_smart),
                    getString(R.string.rental_lock_info_screen_outside_homezone));

            lockButton.setOnClickListener((view) -> {
                onLockConfirmed(infoSheetFragment, view);
            });

            unlockButton.setOnClickListener((view) -> {
                onUnlockConfirmed(infoSheetFragment, view);
            });
            extraActions.add(lockButton);
            extraActions.add(unlockButton);
            infoSheetFragment.setButtons(extraActions);
            // Not cancelable, so the info sheet closes only through one of its buttons.
            infoSheetFragment.setCancelable(false);
            infoSheetFragment.show(getActivity().getSupportFragmentManager(), null);

        } else {
            List<View> extraActions = new ArrayList<>();

            ActionSheetFragment bottomSheet = ActionSheetFragment.Companion.create(R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color,
                    title,
                    null,
                    getString(R.string.rental_lock_unlock_selection_screen_shown),
                    null,
                    getString(R.string.rental_lock_unlock_cancel_selected),
                    () -> onLockUnlockCancel(),
                    locationMap, getResources().getString(R.string.parking_selection_option_off_street), getResources().getString(R.string.parking_selection_option_on_street));

            lockButton.setOnClickListener((view) -> {
                onLockSelected(bottomSheet, view);
            });

            unlockButton.setOnClickListener((view) -> {
                onUnlockSelected(bottomSheet, view);
            });
            extraActions.add(lockButton);
            extraActions.add(unlockButton);
            bottomSheet.setButtons(extraActions);
            bottomSheet.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onEndRentalClicked() {
        // When ending is enabled, the sheet is built. When it is not, the G2 app ends directly
        // while online, and in every other case the offline error appears.
        if (Carsharing.Companion.getInstance().getShouldEnableEndRental()) {
            Map<String, String> locationMap = new HashMap<>();
            DebouncingButton endSelectButton = new DebouncingButton(getContext());
            DebouncingButton lockAndEndButton = new DebouncingButton(getContext());
            // The default text is lock and end; the G2 app renames it to end rental and labels the
            // second button park.
            endSelectButton.setText(R.string.lock_and_end);
            AppConfig config = AppConfig.INSTANCE;
            if (config.isG2App()) {
                endSelectButton.setText(R.string.end_rental);
                lockAndEndButton.setText(R.string.park);
            }
            endSelectButton.setAnalytic(getString(R.string.rental_end_lock_and_end_selected));
            endSelectButton.setStateListAnimator(null);
            Lordedex.Companion companion = Lordedex.Companion;
            if (companion.getInstance().getRental() != null) {
                String serviceName = companion.getInstance().getRental().getServiceName();
                Long serviceId = companion.getInstance().getRental().getServiceId();
                // Service id and name are attached to the button's analytics when a rental exists.
                endSelectButton.addLong(getString(R.string.service_id), serviceId);
                endSelectButton.addString(getString(R.string.service_name), serviceName);
            }
            String title;
            String message;
            if (isParkFeedbackEnabled()) {
                title = getResources().getString(R.string.parking_selection_title);
                message = getResources().getString(R.string.parking_selection_message);
                locationMap.put(getResources().getString(R.string.parking_selection_option_in_lot),
                        ParkedLocationFeedback.LOT_PROVIDER.getCode());
                locationMap.put(getResources().getString(R.string.parking_selection_option_on_street),
                        ParkedLocationFeedback.ONSTREET.getCode());
                AnalyticsHelper.logParkingPrompt(getContext(), endSelectButton);
            } else {
                title = getString(R.string.reservation_end_rental_title);
                locationMap = null;
                message = null;
            }
            // The G2 app shows no title even when park feedback set one.
            if (config.isG2App()) {
                title = null;
            }
            // The parking-rules variant does not use the location map, title or message built
            // above.
            if (config.getShouldShowParkingRulesScreen()) {
                showEndRentalDialog(endSelectButton, lockAndEndButton);
            } else {
                showLockDialog(locationMap, endSelectButton, lockAndEndButton, message, title);
            }
        } else if (AppConfig.INSTANCE.isG2App() && NetworkAdapter.INSTANCE.isOnline()) {
            endRentalFlow();
        } else {
            showOfflineError(getString(R.string.offline_error_title), getString(R.string.end_rental_error_no_connection_body));
        }
    }

    /**
     * Register the given callback as the damage button callback.
     *
     * @param ignored  Click argument, unused.
     * @param callback Callback to register.
     */
    private Object runBottomSheetCallback(Function1 callback, Object ignored) {
        // Used by handleSheetChoice to defer the first unlock to the damage button.
        registerDamageCallback(callback);
        return null;
    }

    private static Object onStartDriveCancel() {
        return null;
    }

    private Object onUnlockFirstTime(Object ignored) {
        // The first unlock goes through the normal lock-action path with UNLOCK_FIRST_TIME.
        performLockAction(VehicleLockAction.UNLOCK_FIRST_TIME);
        return null;
    }

    private void updateTitle() {
        // The logo is shown unless action-bar titles are enabled and the mixed-menu title is off.
        // In that case several services get a generic title and exactly one gets its own name; an
        // empty set always gets the logo. Null services leave the title alone.
        if (services != null) {
            if (services.size() > 1) {
                AppConfig config = AppConfig.INSTANCE;
                if (config.isMixedMenuTitle()) {
                    setActionBarLogo(R.drawable.logo_small);
                } else if (config.isActionBarTitleEnabled()) {
                    //Show a basic title instead of the logo with multiple services
                    setTitle(getString(R.string.multiple_services_title));
                } else {
                    setActionBarLogo(R.drawable.logo_small);
                }
            } else if (services.isEmpty()) {
                setActionBarLogo(R.drawable.logo_small);
            } else {
                AppConfig config = AppConfig.INSTANCE;
                if (config.isMixedMenuTitle()) {
                    setActionBarLogo(R.drawable.logo_small);
                } else if (config.isActionBarTitleEnabled()) {
                    setTitle(((Service) services.iterator().next()).getName());
                } else {
                    setActionBarLogo(R.drawable.logo_small);
                }
            }
        }
    }

    /**
     * Add the insurance document checkbox to the given bottom sheet.
     *
     * @param bottomSheet          Sheet to add the checkbox to.
     * @param vehicle              Selected vehicle.
     * @param onAcceptedCheckboxes Listener for the checkbox state.
     */
    private void showVehicleDocumentCheck(ActionSheetFragment bottomSheet, Vehicle vehicle, ActionCheckboxLayout.Listener onAcceptedCheckboxes) {
        // Without a context no checkbox is added and the start button stays as it was. The
        // checkbox listener receives the button's setEnabled. The callback given to
        // confirmDocument loads the insurance document and dismisses the sheet.
        Context safeContext = getContext();
        if (safeContext == null) {
            return;
        }
        List<View> checkboxes = new ArrayList<>();
        ActionCheckboxLayout insuranceCheckbox = new ActionCheckboxLayout(getContext());
        VehicleDocumentHelper.confirmDocument(safeContext, insuranceCheckbox.getDescription(), () -> {
            //Load the vehicle document
            return unlockAfterConfirm(vehicle, bottomSheet);
        });
        insuranceCheckbox.setListener(onAcceptedCheckboxes);
        checkboxes.add(insuranceCheckbox);
        bottomSheet.setCheckboxes(checkboxes);
    }

    private Unit unlockAfterConfirm(Vehicle vehicle, ActionSheetFragment bottomSheet) {
        // The sheet is dismissed while the document is still loading.
        loadInsuranceDocument(vehicle.getId());
        bottomSheet.dismiss();
        return null;
    }

    /**
     * Load the given vehicles insurance document.
     *
     * @param vehicleId Id to load the document for.
     */
    private void loadInsuranceDocument(long vehicleId) {
        // The spinner is hidden by both outcomes.
        showLoading(R.string.loading_message);
        Carsharing.Companion.getInstance().getVehicleDocuments(vehicleId, VehicleDocument.VehicleDocumentType.INSURANCE, error -> onVehicleDocError(error), documents -> onDocumentsLoaded(documents));
    }

    private Unit onVehicleDocError(com.lordedex.api.interfaces.Error error) {
        // A failed fetch shows the same no-document screen as an empty result.
        hideLoading();
        VehicleDocumentHelper.showNoDocument(getBaseActivity());
        return null;
    }

    private Unit onDocumentsLoaded(List documents) {
        // Only the first document is shown, and a null URL is passed on as an empty string.
        hideLoading();
        if (!documents.isEmpty()) {
            String url = ((VehicleDocument) documents.get(0)).getDocumentUrl();
            VehicleDocumentHelper.showDocument(getBaseActivity(), url == null ? "" : url);
        } else {
            VehicleDocumentHelper.showNoDocument(getBaseActivity());
        }
        return null;
    }

    private BaseActivity getBaseActivity() {
        // Unchecked cast; callers need the host to be a BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onSheetHidden(boolean isReservation) {

        // Two paths for the start-drive button: unlock now, or register the unlock as the damage
        // button action.
        Function1 onUnlockFirst = ignored -> onUnlockFirstTime(ignored);
        Function1 onRegisterCallback = ignored -> runBottomSheetCallback(onUnlockFirst, ignored);

        List<View> extraActions = new ArrayList<>();
        ActionSheetFragment bottomSheet = ActionSheetFragment.Companion.create(R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color,
                getString(R.string.registration_opening_vehicle),
                null,
                getString(R.string.rental_start_drive_selection_screen_shown),
                getString(R.string.reserve_vehicle_close),
                getString(R.string.rental_start_drive_cancel_selected),
                () -> onStartDriveCancel(),
                null, null, null, null, 0, true);

        DebouncingButton startDrive = new DebouncingButton(getContext());
        startDrive.setText(R.string.reservation_unlock_begin);
        startDrive.setAnalytic(getString(R.string.rental_start_drive_start_drive_selected));
        startDrive.setStateListAnimator(null);
        Lordedex.Companion companion = Lordedex.Companion;
        Lordedex lordedex = companion.getInstance();
        if (lordedex.getRental() != null) {
            String serviceName = companion.getInstance().getRental().getServiceName();
            Long serviceId = companion.getInstance().getRental().getServiceId();
            startDrive.addLong(getString(R.string.service_id), serviceId);
            startDrive.addString(getString(R.string.service_name), serviceName);
        }
        Settings settings = lordedex.getSettings();
        // Document management that is on and enforced disables start-drive until the document
        // checkbox enables it; unenforced management enables it. With management off, the button
        // keeps its default state.
        if (settings.getEnableVehicleDocumentManagement()) {

            if (settings.getEnforceAcceptVehicleDocuments()) {
                startDrive.setEnabled(false);
                showVehicleDocumentCheck(bottomSheet, lordedex.getRental().getVehicle(), startDrive::setEnabled);
            } else {
                startDrive.setEnabled(true);
            }
        }
        startDrive.setOnClickListener((view) -> handleSheetChoice(onUnlockFirst, isReservation, onRegisterCallback, bottomSheet, view));
        extraActions.add(startDrive);
        bottomSheet.setButtons(extraActions);
        bottomSheet.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Handle user dialog choice from unlock sheet
     *
     * @param onUnlock           Operation to run for unlock operation.
     * @param isReservation      True if this is a reservation.
     * @param onRegisterCallback Operation registering the unlock as damage button callback.
     * @param bottomSheet        Bottom sheet to dismiss.
     */
    private static void handleSheetChoice(Function1 onUnlock,
                                          boolean isReservation, Function1 onRegisterCallback, ActionSheetFragment bottomSheet,
                                          View view) {
        // The G2 app and reservations unlock at once. Otherwise the unlock is registered to the
        // damage button and runs on a later click. The sheet is dismissed in every case.
        if (AppConfig.INSTANCE.isG2App()) {
            onUnlock.invoke(view);
        } else if (isReservation) {
            onUnlock.invoke(view);
        } else {
            onRegisterCallback.invoke(view);
        }
        bottomSheet.dismiss();
    }

    private void performLockAction(VehicleLockAction lockAction) {
        // The dialog is shown before the call. Needs a current rental. A rental without a vehicle
        // makes no call, yet the dialog stays up and lastVehicleAction is still recorded.
        if (isAlive()) {
            showPerformDialog(lockAction);
        }
        Vehicle vehicle = Lordedex.Companion.getInstance().getRental().getVehicle();
        if (vehicle != null) {
            switch (lockAction) {
                case LOCK:
                    Carsharing.Companion.getInstance().lockVehicle(vehicle, onLockError, onLockSuccess);
                    break;
                case UNLOCK:
                    Carsharing.Companion.getInstance().unlockVehicle(vehicle,
                            false, onLockError, onLockSuccess);
                    break;
                case UNLOCK_FIRST_TIME:
                    Carsharing.Companion.getInstance().unlockVehicle(vehicle, false, onLockError, onUnlockFirstSuccess);
                    break;
                default:
                    break;
            }
        }
        lastVehicleAction = lockAction;
    }

    private String getProximityMessage() {
        // With no distance setting the range is 0. Imperial units convert meters to feet for the
        // feet message; for example, 30 m gives 98.4, shown as 98.
        Settings settings = Lordedex.Companion.getInstance().getSettings();
        Settings.UnitType measurement = settings.getUnits();
        double lockMaxRange = 0;
        if (settings.getLockButtonDistanceMeters() != null) {
            lockMaxRange = settings.getLockButtonDistanceMeters();
            if (!isMetric(measurement)) {
                lockMaxRange = lockMaxRange * 3.28084;
            }
        }
        return getString(isMetric(measurement) ? R.string.vehicle_proximity_message_meters : R.string.vehicle_proximity_message_feet, (int) lockMaxRange);
    }

    private Unit onVehicleManagerError(com.lordedex.api.interfaces.Error error) {
        // Only VehicleManagerError is handled, and its BLE and SMS sub-errors supply the two
        // throwables tested below. The first matching branch wins, so a first-unlock offline error
        // outranks an engine-running BLE error. SELRALIN connection or module failures open the
        // troubleshooting sheet and skip the dialog.
        if (isAlive() && error.getThrowable() instanceof VehicleManagerError) {
            hideLoading();
            Throwable offlineException = null;
            Throwable bluetoothException = null;
            com.lordedex.api.interfaces.Error bleError = ((VehicleManagerError) error.getThrowable()).getBleError();
            if (bleError != null) {
                bluetoothException = bleError.getThrowable();
            }
            com.lordedex.api.interfaces.Error smsError = ((VehicleManagerError) error.getThrowable()).getSmsError();
            if (smsError != null) {
                offlineException = smsError.getThrowable();
            }
            // Most branches share this dismiss listener for their OK button.
            DialogInterface.OnClickListener onClickListener = (DialogInterface dialog, int which) -> dismissDialog(dialog, which);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (isInstanceOf(offlineException, OfflineFirstUnlockException.class)) {
                builder.setMessage(getString(R.string.offline_first_unlock_attempt));
                builder.setPositiveButton(getString(R.string.ok), onClickListener);
            } else if (isInstanceOf(bluetoothException, LockWhileEngineRunningException.class)) {
                builder.setMessage(getString(R.string.bluetooth_locking_engine_running));
                builder.setPositiveButton(getString(R.string.ok), onClickListener);
            } else if (isInstanceOf(offlineException, OfflineModeException.class)) {
                // Within offline mode the BLE cause picks the message. Bluetooth turned off offers
                // a button that enables it.
                if (isInstanceOf(bluetoothException, BluetoothNotEnabledException.class)) {
                    builder.setMessage(getString(R.string.bluetooth_offline_message));
                    builder.setPositiveButton(getString(R.string.bluetooth_info_button), (dialog, which) ->
                            enableBluetooth(dialog, which));
                    builder.setNegativeButton(getString(R.string.cancel), null);
                } else if (isInstanceOf(bluetoothException, BluetoothConnectionException.class)) {
                    BluetoothConnectionException connectionException = (BluetoothConnectionException) bluetoothException;
                    // SELRALIN hardware opens the troubleshooting sheet instead. Returning here
                    // skips the dialog.
                    if (connectionException.getHwVendor() == Vendor.SELRALIN) {
                        showBluetoothWarning();
                        return null;
                    }
                    builder.setMessage(getString(R.string.bluetooth_offline_lock_unlock_error));
                    builder.setPositiveButton(getString(R.string.ok), onClickListener);
                } else if (isInstanceOf(bluetoothException, BluetoothModuleException.class)) {
                    BluetoothModuleException moduleException = (BluetoothModuleException) bluetoothException;
                    if (moduleException.getHwVendor() == Vendor.SELRALIN) {
                        showBluetoothWarning();
                        return null;
                    }
                    builder.setMessage(getString(R.string.offline_error_message));
                    builder.setPositiveButton(getString(R.string.ok), onClickListener);
                } else {
                    builder.setMessage(getString(R.string.bluetooth_offline_error_title));
                    builder.setPositiveButton(getString(R.string.ok), onClickListener);
                }
            } else if (isInstanceOf(offlineException, RestrictedByLocationException.class)) {
                // A location restriction shows the proximity message unless a connection or module
                // failure comes from SELRALIN hardware, which opens troubleshooting instead.
                if (!isInstanceOf(bluetoothException, BluetoothConnectionException.class)
                        && !isInstanceOf(bluetoothException, BluetoothModuleException.class)) {
                    // A location restriction without a connection or module failure shows the
                    // proximity range message.
                    builder.setMessage(getProximityMessage());
                    builder.setPositiveButton(getString(R.string.ok), onClickListener);
                } else {
                    BluetoothBaseException bluetoothBaseException;
                    if (isInstanceOf(bluetoothException, BluetoothConnectionException.class)) {
                        bluetoothBaseException = (BluetoothConnectionException) bluetoothException;
                    } else {
                        bluetoothBaseException = (BluetoothModuleException) bluetoothException;
                    }
                    if (bluetoothBaseException.getHwVendor() == Vendor.SELRALIN) {
                        showBluetoothWarning();
                        return null;
                    }
                    builder.setMessage(getProximityMessage());
                    builder.setPositiveButton(getString(R.string.ok), onClickListener);
                }
            } else if (isInstanceOf(offlineException, ServerException.class)) {
                // A server error from the SMS path uses the API's own message text.
                builder.setMessage(ApiErrorMessageHelper.getMessage(
                        (ServerException) offlineException, getContext()));
                builder.setPositiveButton(getString(R.string.ok), onClickListener);
            } else {
                // The fallback sets only a title, with no message.
                builder.setTitle(R.string.bluetooth_offline_lock_unlock_error_title);
                builder.setPositiveButton(getString(R.string.ok), onClickListener);
            }
            builder.create().show();
        }
        return null;
    }

    private void showBluetoothWarning() {
        BleTroubleshootingSheet.Companion.newInstance().show(getChildFragmentManager(), BleTroubleshootingSheet.class.getSimpleName());
    }

    private static void enableBluetooth(DialogInterface dialog, int which) {
        BluetoothManager.INSTANCE.enableBluetooth();
    }

    private Unit onReserveError(VehicleReservation reservation, int errorCode, com.lordedex.api.interfaces.Error error) {
        //Do not hide the sheet or show delayed;
        onReserveError.invoke(error, reservation.getVehicle());

        Lordedex.Companion.getInstance().getRental();
        //Reload customer to check if account status changed.
        if (error.getErrorCode() != null && error.getErrorCode().intValue() == errorCode) {
            reloadCustomer();
        }

        return null;
    }

    private Unit onCreateRentalError(VehicleReservation reservation, int errorCode, com.lordedex.api.interfaces.Error error) {
        // The vehicle in the list is refreshed before the sheet is revealed and the error shown; a
        // 3007 code also reloads the customer.
        if (vehicleSelectionListener != null) {
            vehicleSelectionListener.onVehicleUpdated(reservation.getVehicle());
        }
        showDelayedBottomSheet();
        failureHandler.invoke(error);

        //Reload customer to check if account status changed.
        if (error.getErrorCode() != null && error.getErrorCode().intValue() == errorCode) {
            reloadCustomer();
        }

        return null;
    }

    private void reloadCustomer() {
        // Only a MainActivity host is handled. Registration steps are reset and the drawer locked
        // before the customer is fetched; the loaded customer is not used here.
        if (getActivity() instanceof MainActivity) {
            rentalFlowManager.resetSteps();
            ((MainActivity) getActivity()).lockDrawer();
            Lordedex.Companion.getInstance().getCustomer(this.requestTag, customer -> onCustomerLoaded(customer));
        }
    }

    private static Unit onCustomerLoaded(Customer customer) {
        // Empty handlers that fill Kotlin callback slots with no effect.
        return null;
    }

    private static Unit onLocationFeedbackError(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    private static Unit onLocationFeedbackSuccess() {
        return null;
    }

    private static Unit onEndFeedbackError(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    private static Unit onEndFeedbackSuccess() {
        return null;
    }

    private static Unit onRentalProgressTimeout() {
        return null;
    }

    private static Unit onRentalCreated() {
        return null;
    }

    private static Object onKeepReservation(Object ignored) {
        return null;
    }

    private void handleRentalError(com.lordedex.api.interfaces.Error error) {

        // A null error code becomes -1, so the comparisons below are safe. A ConnectException, a
        // network-connect failure or a rental ended over BLE shows the offline end-rental sheet. A
        // BLE engine-running message shows a dialog. Every other error goes to errorHandler.
        int errorCode = error.getErrorCode() != null ? error.getErrorCode() : -1;

        if (error.getThrowable() instanceof ConnectException || errorCode == SdkErrorCode.FAILED_TO_CONNECT_TO_THE_NETWORK.getCode()
                || errorCode == SdkErrorCode.RENTAL_ENDED_OVER_BLE.getCode()) {
            hideLoading();
            showOfflineError(getString(R.string.offline_end_rental_title),
                    getString(R.string.offline_end_rental_message));
        } else if (error.getThrowable() instanceof VehicleManagerError) {
            hideLoading();
            com.lordedex.api.interfaces.Error bleError = ((VehicleManagerError) error.getThrowable()).getBleError();
            if (bleError != null && bleError.getMessage().equalsIgnoreCase(BleErrorCode.LOCK_WHILE_ENGINE_RUNNING.getMessage())) {
                AlertDialogHelper.create(getContext(), getString(R.string.ending_rental_progress_message), getString(R.string.bluetooth_ending_engine_running), getString(R.string.ok)).show();
            } else {
                errorHandler.invoke(error);
            }
        } else {
            errorHandler.invoke(error);
        }
    }

    private void handleDoorStatus(Vehicle vehicle) {
        // The hash covers the door's update time, request status and door status; with no door it
        // is the empty builder's hash. A failure dialog appears only when the hash changed since
        // the last call and the request status is FAILURE. For example, two updates with identical
        // door fields show nothing, while a new FAILURE status shows the dialog once.
        HashCodeBuilder hash = new HashCodeBuilder();
        if (vehicle.getDoor() != null) {
            hash.append(vehicle.getDoor().getLastUpdated());
            hash.append(vehicle.getDoor().getRequestStatus());
            hash.append(vehicle.getDoor().getDoorStatus());
        }
        int doorStatusHash = hash.toHashCode();
        if (lastDoorStatusHash == null) {
            lastDoorStatusHash = doorStatusHash;
        }
        if (!lastDoorStatusHash.equals(doorStatusHash)) {
            if (vehicle.getDoor() != null && vehicle.getDoor().getRequestStatus() == Door.RequestStatus.FAILURE) {
                AlertDialog.Builder errorDialog = AlertDialogHelper.builder(getActivity());
                String errorMessage = lastVehicleAction == VehicleLockAction.LOCK ?
                        getString(R.string.rental_door_lock_failed_message) :
                        getString(R.string.rental_door_unlock_failed_message);
                errorDialog.setTitle(getString(R.string.rental_door_operation_failed_title));
                errorDialog.setMessage(errorMessage);
                errorDialog.create().show();
            }
            // The stored hash is updated on any change, so the same failure is not reported again.
            lastDoorStatusHash = hash.toHashCode();
        }
    }

    private Void showSupport() {
        // The selection fragment's support request opens the verification-pending sheet.
        VerificationPendingHelper.showVerificationPendingSheet(getBaseActivity());
        return null;
    }

    private void syncScheduledRental(Rental rental) {
        // Reuses the cast-in-try lookup from updateRentalTimer; a sheet that is not a timer
        // listener gets no overdue check.
        if (rental != null) {
            if (rental.isScheduledRental()) {
                RentalTimerListener listener = null;
                try {
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_carsharing_bottom_sheet_content);

                    listener = (RentalTimerListener) fragment;
                } catch (Exception ignored) {

                }
                if (listener != null) {
                    listener.checkScheduledOverdue(scheduledRental);
                }
            }
        }
    }

    private void applyRentalState(Rental rental) {
        // Steps, in order: cache the scheduled rental, refresh the return details when extension
        // is enabled, copy the validity and booking times, move the stage, then check the door
        // status. Each branch compares against rentalState, so repeated updates in the same stage
        // do not reload sheets or restart analytics.
        if (rental != null) {
            Vehicle vehicle = rental.getVehicle();
            if (rental.isScheduledRental() || rental.isMultiDayRental()) {
                scheduledRental = rental.getScheduledRental();
                syncScheduledRental(rental);
            }
            if (rental.isScheduledRental() && Lordedex.Companion.getInstance().getSettings().getRentalExtensionEnabled()) {
                BaseRentalFragment fragment = (BaseRentalFragment) FragmentTransactions.findFragment(getChildFragmentManager(), BaseRentalFragment.TAG);
                if (fragment != null && rental.isInProgress()) {
                    fragment.refreshReturnDetails();
                }

            }

            if (rental.getValidUntil() != null) {
                validUntil = new DateTime(rental.getValidUntil());
            }

            if (rental.isBooked()) {
                bookedAt = new DateTime(rental.getBookedAt());

                // Entering either booked stage from anything else starts analytics and loads the
                // rental sheet, once per booking.
                if (rentalState != RentalState.BOOK_PARKED && rentalState != RentalState.BOOKED_DRIVING) {
                    //Start analytics once rental is booked
                    MassivAnalyticsManager.Companion.forAnalytics(AnalyticsTracker.INSTANCE).start(getContext());

                    loadRentalState(instantRental);
                }

                // A booked rental switches between parked and driving as the vehicle status
                // changes.
                if (rental.isVehicleStatusBookedParked()) {
                    if (rentalState != RentalState.BOOK_PARKED) {
                        setRentalState(RentalState.BOOK_PARKED, rental);
                    }
                } else if (rentalState != RentalState.BOOKED_DRIVING) {
                    setRentalState(RentalState.BOOKED_DRIVING, rental);
                }
            } else if (rental.isReserved()) {
                // Instant rentals skip the QR vehicle sheet when they become reserved.
                if (rentalState != RentalState.RESERVED) {
                    setRentalState(RentalState.RESERVED, rental);
                    if (!instantRental) {
                        updateSheetForRental(false);
                    }
                }
            }

            handleDoorStatus(vehicle);
        }
    }

    private void handleRentalUpdate(Rental rental) {
        // Only booked or reserved rentals get network observation and state handling; a null or
        // finished rental returns to the selection sheet.
        if (rental != null && (rental.isBooked() || rental.isReserved())) {
            observeNetworkState(rental);
            applyRentalState(rental);
        } else {
            showSelectionIfNoneVisible();
        }
    }

    private void observeRentalUpdates() {
        // The old observer is disposed before subscribing, so updates arrive once. Logged-out
        // users go straight to selection.
        Lordedex.Companion companion = Lordedex.Companion;

        if (companion.getInstance().isCustomerLoggedIn()) {
            disposeRentalObserver();
            rentalObserver = companion.getInstance().observeRental(observerTag, rental -> onRentalUpdate(rental));
        } else {
            showVehicleSelection();
        }
    }

    private Unit onRentalUpdate(Rental rental) {
        //Handle basic rental state
        if (isAlive()) {
            handleRentalUpdate(rental);
        }

        if (Lordedex.Companion.getInstance().getSettings().isAccessApiRequired()) {
            String text = ApplicationHelper.getInstance(getContext()).getString("qr_code_text");

            if (rental != null && (rental.isReserved() || rental.isBooked())) {
                if (text == null) {
                    qrCodeManager.fetchQrCode(getContext());
                }
            } else {
                ApplicationHelper.getInstance(getContext()).remove("qr_code_text");
            }
        }

        return null;
    }

    private void disposeRentalObserver() {
        // Reads the field into a local before disposing, then clears the field.
        Observable observer = this.rentalObserver;
        if (observer != null) {
            observer.dispose();
            rentalObserver = null;
        }
    }

    public void observeNetworkState(Rental rental) {
        // The location updater also drives the rental timer, so it starts here for active rentals.
        // The current online status is pushed before subscribing, and an earlier subscription is
        // disposed.
        if (!locationUpdater.isRunning()) {
            locationUpdater.start();
        }
        Lordedex.Companion companion = Lordedex.Companion;
        setOnlineStatus(companion.isOnline());

        if (networkObserver != null) {
            networkObserver.dispose();
        }
        networkObserver = companion.observeNetwork(getContext(), error -> onNetworkError(error), isOnline -> onNetworkChanged(isOnline));
    }

    private static Unit onNetworkError(com.lordedex.api.interfaces.Error error) {
        //Ignored
        return null;
    }

    private Unit onNetworkChanged(Boolean isOnline) {
        // Forwards each network change to the sheet's timer listener.
        setOnlineStatus(isOnline);
        return null;
    }

    private void loadRentalState(boolean isInstantRental) {
        // Scheduled rentals fetch their scheduled details before any sheet is shown. Other rentals
        // show the QR rental sheet straight away. Needs a current rental.
        Lordedex.Companion companion = Lordedex.Companion;
        if (companion.getInstance().getRental().isScheduledRental()) {
            ivGps.setVisibility(View.GONE);
            carsharingBottomSheet.setClickable(false);
            Carsharing.Companion.getInstance().getScheduledRentalByRequestID(
                    companion.getInstance().getRental().getScheduledRentalRequestId(), failureHandler,
                    scheduledRental -> onScheduledRentalLoaded(scheduledRental));
        } else {
            ivGps.setVisibility(View.VISIBLE);
            layout_switch_drive_schedule.setVisibility(View.GONE);
            carsharingBottomSheet.setClickable(true);
            showRentalSheetFragment(QrCodeFragment.Companion.newInstance(companion.getInstance().getRental().getVehicle(), isInstantRental));
        }
    }

    private Unit onScheduledRentalLoaded(ScheduledRental scheduledRental) {
        // An existing rental fragment is cast to ScheduledRentalFragment2, refreshed and revealed;
        // otherwise a new one is shown.
        if (isAdded()) {
            this.scheduledRental = scheduledRental;
            ScheduledRentalFragment2 fragment = (ScheduledRentalFragment2) FragmentTransactions.findFragment(getChildFragmentManager(), BaseRentalFragment.TAG);
            if (fragment == null) {
                showRentalSheetFragment(ScheduledRentalFragment2.Companion.newInstance(Lordedex.Companion.getInstance().getRental().getVehicle(), this.scheduledRental));
            } else {
                fragment.refreshScheduledRental(this.scheduledRental);
                showDelayedBottomSheet();
            }
        }
        return null;
    }

    private Unit onScheduledRentalFetched(ScheduledRental rental) {
        // Only caches the scheduled rental; no sheet changes here.
        scheduledRental = rental;
        return null;
    }

    private void refreshScheduledRental() {
        // Runs only for rentals that carry a scheduled request id.
        Rental rental = Lordedex.Companion.getInstance().getRental();
        if (rental != null && rental.getScheduledRentalRequestId() != null) {
            Carsharing.Companion.getInstance().getScheduledRentalByRequestID(rental.getScheduledRentalRequestId(), failureHandler,
                    scheduled -> onScheduledRentalFetched(scheduled));
        }
    }

    private Unit goToMain() {
        // Opens the drawer through MainActivityHelper.
        MainActivityHelper.forActivity((MainActivity) getActivity()).openDrawer((MainActivity) getActivity(), false);
        return null;
    }

    private void onEndRentalWithFeedback(DebouncingButton endSelectButton, InfoSheetFragment sheetFragment, View view) {
        // Same order as onLocationFeedback: end first, then optional feedback, then dismiss.
        endRentalFlow();
        if (endSelectButton.getLocationFeedbackValue() != null) {
            Carsharing.Companion.getInstance().sendLocationFeedback(Lordedex.Companion.getInstance().getRental().getVehicle().getId(),
                    endSelectButton.getLocationFeedbackValue().getCode(), error -> onEndFeedbackError(error),
                    () -> onEndFeedbackSuccess());
        }
        sheetFragment.dismiss();
    }

    private void onLockStreetSelected(InfoSheetFragment sheetFragment, View view) {
        // The park button in the parking-rules sheet locks without ending.
        performLockAction(VehicleLockAction.LOCK);
        sheetFragment.dismiss();
    }

    private void showEndRentalDialog(final DebouncingButton endSelectButton, DebouncingButton lockAndEndButton) {
        // Four points are formatted here, against five in the lock/unlock rules, and the sheet
        // cannot be cancelled.
        List<View> extraActions = new ArrayList<>();

        String infoText = String.format(Locale.getDefault(),
                getString(R.string.parking_rules_end_drive_points),
                getString(R.string.rental_park_info_screen_point_1_east_bay),
                getString(R.string.rental_park_info_screen_point_2_sacramento),
                getString(R.string.rental_park_info_screen_point_3_san_francisco),
                getString(R.string.rental_park_info_screen_point_4_seattle));

        InfoSheetFragment infoSheetFragment = InfoSheetFragment.Companion.newInstance(
                getString(R.string.rental_end_trip_info_screen_headline),
                getString(R.string.rental_end_trip_info_screen_Introduction_headline),
                infoText,
                getString(R.string.rental_end_trip_info_screen_park_restrictions),
                getString(R.string.rental_end_trip_info_screen_grab_your_things));

        endSelectButton.setOnClickListener((view) -> {
            onEndRentalWithFeedback(endSelectButton, infoSheetFragment, view);
        });

        if (AppConfig.INSTANCE.isG2App()) {
            lockAndEndButton.setOnClickListener((view) -> {
                onLockStreetSelected(infoSheetFragment, view);
            });
            extraActions.add(lockAndEndButton);
        }
        extraActions.add(endSelectButton);
        infoSheetFragment.setButtons(extraActions);
        infoSheetFragment.setCancelable(false);
        infoSheetFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    private Unit onRevokeAccessError(com.lordedex.api.interfaces.Error error) {
        // Both revoke outcomes clear the back stack.
        MainActivityHelper.forActivity((MainActivity) getActivity()).clearBackStack();
        return null;
    }

    private Unit onRevokeAccessSuccess() {
        MainActivityHelper.forActivity((MainActivity) getActivity()).clearBackStack();
        return null;
    }

    private Unit onCancelFeesFailed(Rental rental, com.lordedex.api.interfaces.Error error) {
        // Without fees the confirmation is shown with no price.
        hideLoading();
        showCancelConfirmation(null, rental.isMultiDayRental());
        return null;
    }

    private Unit onCancelFeesLoaded(Rental rental, CancellationFees fees) {
        // The display price from the fees response goes into the confirmation.
        hideLoading();
        String cancelPrice = fees.getCancellationDisplayPrice();
        showCancelConfirmation(cancelPrice, rental.isMultiDayRental());
        return null;
    }

    private void showOfflineError(String title, String message) {
        // A Boolean.FALSE close flag is passed to showActionSheet.
        Boolean shouldClose = Boolean.FALSE;
        getBaseActivity().showActionSheet(0, R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color, title, message, null, getString(R.string.ok),
                null, () -> onOfflineDismissed(), null, null, shouldClose);
    }

    private void showCancelConfirmation(String cancelPrice, Boolean isMultiRentalEnabled) {
        // Confirming runs onCancelRentalConfirmed, and the other choice returns to the drawer
        // through onReturnToMain.
        if (getActivity() != null) {
            CancelReservationBottomSheetFragment.Companion.create(cancelPrice,
                    onCancelRentalConfirmed,
                    isMultiRentalEnabled,
                    getString(R.string.cancel_live_reservation_confirmation_body),
                    onReturnToMain)
                    .show(getActivity().getSupportFragmentManager(),
                            CancelReservationBottomSheetFragment.class.getSimpleName());
        }
    }

    /**
     * Show error dialog after a failed rental action.
     *
     * @param message Text to display.
     * @param button  Button title.
     */
    private void showErrorDialog(String message, String button) {
        // Uses the activity's fragment manager and needs a live fragment.
        if (isAlive()) {
            ActionSheetFragment.Companion.create(R.color.colorPrimary, R.color.bottom_sheet_rental_timeout_error_text_color, null, message, null, button, null, null, null, null, null)
                    .show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onMultiDayVehicleSelected(Vehicle vehicle) {
        // This fragment is looked up again in the activity by TAG. The selection fragment is
        // reached through it, and a null vehicle is ignored.
        if (getContext() instanceof MainActivity) {
            CarsharingFragment carsharingFragment = (CarsharingFragment) ((MainActivity) getContext()).getSupportFragmentManager().findFragmentByTag(TAG);
            if (carsharingFragment != null) {
                VehicleSelectionFragment selectionFragment =
                        (VehicleSelectionFragment) carsharingFragment.getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
                if (selectionFragment != null && vehicle != null) {
                    selectionFragment.selectVehicle(vehicle);
                }
            }
        }
    }

    @Override
    public void recenterMap() {
        // Ignored before the map fragment exists.
        if (mapFragment != null)
            mapFragment.recenter();
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement DamageButtonClickListener fails fast here, so later
        // damage callbacks can use the listener.
        super.onAttach(context);
        if (context instanceof DamageButtonClickListener) {
            damageButtonListener = (DamageButtonClickListener) context;
        } else {
            throw new RuntimeException("Must implement DamageButtonClickListener");
        }
    }

    @Override
    public void onCancel() {
        // Online plain rentals, or no rental, get a keep/cancel sheet tagged with the service.
        // Scheduled or multi-day rentals fetch cancellation fees when the feature flag is on, and
        // otherwise show the confirmation without a price. Offline shows an offline sheet with
        // only a cancel button.
        if (NetworkAdapter.INSTANCE.isOnline()) {
            Map<String, Object> analyticTags = new HashMap<>();
            Rental rental = Lordedex.Companion.getInstance().getRental();
            if (rental != null) {
                String serviceName = rental.getServiceName();
                Long serviceId = rental.getServiceId();
                analyticTags.put(getString(R.string.service_id), serviceId);
                analyticTags.put(getString(R.string.service_name), serviceName);
            }
            if (rental == null || (!rental.isScheduledRental() && !rental.isMultiDayRental())) {
                List<SheetAction> actions = new ArrayList<>();
                actions.add(new SheetAction(R.string.cancel_reservation_confirmation_keep,
                        getString(R.string.rental_cancel_keep_reservation_selected), ignored -> onKeepReservation(ignored)));
                getBaseActivity().showActionSheet(0, R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color,
                        getString(R.string.cancel_reservation_confirmation), null,
                        getString(R.string.rental_cancel_selection_screen_shown),
                        getString(R.string.cancel_reservation_confirmation_cancel),
                        getString(R.string.rental_cancel_cancel_reservation_selected), onCancelRentalConfirmed, actions, analyticTags, Boolean.TRUE);
            } else if (FeatureFlags.isCancellationFeesEnabled()) {
                showLoadingDialog(R.string.loading_message, false);
                Carsharing.Companion.getInstance()
                        .getScheduledRentalCancellationFees(Long.parseLong(rental.getScheduledRental().getId()),
                                error -> onCancelFeesFailed(rental, error), fees -> onCancelFeesLoaded(rental, fees));
            } else {
                showCancelConfirmation(null, rental.isMultiDayRental());
            }
        } else {
            ArrayList<SheetAction> actions = new ArrayList<>();
            getBaseActivity().showActionSheet(0, R.drawable.bottom_sheet_cancel_button_background, R.color.bottom_sheet_cancel_text_color,
                    getString(R.string.offline_error_title), getString(R.string.offline_error_body), null,
                    getString(R.string.cancel), null, null, actions, null, Boolean.FALSE);
        }
    }

    @Override
    public void onSheetSlide(float value) {
        // The value is clamped to at least mapBoundsPadding and used as the map's bottom padding.
        // For example, with padding 24, a value of 10 becomes 24 and 300.7 becomes 300.
        if (isAlive()) {
            float slideValue = value;
            if (slideValue < mapFragment.mapBoundsPadding) {
                slideValue = mapFragment.mapBoundsPadding;
            }
            if (mapFragment.mapPresenter != null) {
                mapFragment.mapPresenter.getMap().setPadding(mapFragment.mapBoundsPadding, mapFragment.mapBoundsPadding, mapFragment.mapBoundsPadding, (int) (slideValue));
                mapFragment.mapPresenter.start();
            }
        }
    }

    private Void onSheetClosed(MapPresenter ignored) {
        // The presenter argument is ignored; the ready callback is what starts rental observation.
        mapReadyCallback.invoke(null);
        return null;
    }

    private Function1<MapPresenter, Void> createMarketCallback() {
        // Built when the field is initialized, so it captures this fragment.
        return presenter -> onMapReady(presenter);
    }

    private Void onMapReady(MapPresenter ignored) {
        // The rental observer starts once the map is ready.
        observeRentalUpdates();
        return null;
    }

    private Void restoreSheetCallbacks(Function0<Void> cb) {
        // The slide callbacks replace the one-time hidden listener before the queued work runs.
        setupBottomSheetCallbacks();
        cb.invoke();
        return null;
    }

    @Override
    public void collapseContainer() {
        // Setting the visible state to 0 is passed to the selection fragment, when present.
        Fragment vehicleSelection = getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
        if (vehicleSelection instanceof VehicleSelectionFragment) {
            ((VehicleSelectionFragment) vehicleSelection).setVisibleState(0);
        }
    }

    /**
     * Update the bounds padding for map based on the current slide offset of the bottom sheet.
     *
     * @param slideOffset Value to use for offset.
     */
    private void updateMapPadding(float slideOffset) {
        // A slide offset runs from -1 (hidden) to 1 (expanded), so (offset + 1) × sheet height
        // gives the padding. For example, offset 0 with a 600 px sheet gives 600. Offset -1 gives
        // 0, which is raised to mapBoundsPadding. NaN and infinite offsets are ignored.
        if (Float.isNaN(slideOffset) || Float.isInfinite(slideOffset)) {
            return;
        }
        float heightOffset = slideOffset;
        heightOffset += 1;
        heightOffset *= carsharingBottomSheet.getHeight();
        if (heightOffset < mapFragment.mapBoundsPadding) {
            heightOffset = mapFragment.mapBoundsPadding;
        }

        if (mapFragment != null) {
            if (mapFragment.mapPresenter != null) {
                mapFragment.mapPresenter.getMap().setPadding(mapFragment.mapBoundsPadding, mapFragment.mapBoundsPadding,
                        mapFragment.mapBoundsPadding, (int) heightOffset);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Profile and registration managers are built from the Lordedex instance before the
        // arguments are read. Missing arguments throw, because services is needed by the title,
        // the map and selection.
        super.onCreate(savedInstanceState);
        Lordedex.Companion companion = Lordedex.Companion;
        profileManager = new ProfileModeManager(ApplicationHelper.getInstance(getContext()), companion.getInstance());
        rentalFlowManager = RegistrationFlowHelper.getInstance(companion.getInstance(), profileManager);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Service> serviceSet = args.getParcelableArrayList(ARG_SERVICES);
            this.services = new HashSet<>(serviceSet);
        } else {
            throw new NullPointerException("Illegal Fragment instantiation: Fragment arguments not set");
        }

        qrCodeManager = new ViewModelProvider(this).get(FacilityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView " + getClass().getSimpleName());
        // Views are bound before anything reads them. The location updater is rebuilt with each
        // view. The credit button opens the purchase URL.
        View view = inflater.inflate(R.layout.fragment_carsharing, container, false);
        unbinder = ButterKnife.bind(this, view);
        locationUpdater = new LocationUpdater(timeListener);
        creditPurchaseButton = view.findViewById(R.id.iv_gift);
        creditPurchaseButton.setOnClickListener(this::openCreditPurchase);
        // The map's ready callback is what starts rental observation, through onSheetClosed. A view
        // made again (back from a screen over the home) keeps the map fragment the first one added.
        mapFragment = (CarsharingMapFragment) getChildFragmentManager().findFragmentByTag(CarsharingMapFragment.TAG);
        if (mapFragment == null) {
            mapFragment = CarsharingMapFragment.newInstance(services, presenter -> onSheetClosed(presenter));
            FragmentTransactions.add(getChildFragmentManager(),
                    R.id.layout_carsharing_fragments_container, mapFragment, CarsharingMapFragment.TAG, false);
        } else {
            // One that the system made again (after a turn) has lost its ready callback.
            mapFragment.setReadyCallback(presenter -> onSheetClosed(presenter));
        }
        // Sheet callbacks are installed before the map receives this fragment as sheet callback
        // and selection container.
        initBottomSheet();
        mapFragment.setSheetCallback(this);
        mapFragment.setSelectionContainer(this);
        mapFragment.setMarketListener(marketChangeListener);
        Lordedex.Companion.getInstance().registerMarketCacheUpdatedObserver(marketCacheListener);
        mapFragment.setSelectedMarket(this.market);
        // Cleared after use, so a later view creation does not apply the same market again.
        this.market = null;

        return view;
    }

    @Override
    public void onDestroy() {
        // The map reference is dropped when the fragment is destroyed.
        super.onDestroy();
        mapFragment = null;
    }

    @Override
    public void onDestroyView() {
        // Mirrors onCreateView: the cache observer is unregistered and the map's references to
        // this fragment are removed before the behavior and map fields are dropped.
        Lordedex.Companion.getInstance().unregisterMarketCacheUpdatedObserver(marketCacheListener);
        mapFragment.setSheetCallback(null);
        mapFragment.setSelectionContainer(null);
        mapFragment.setMarketListener(null);
        bottomSheetBehavior.setBottomSheetCallback(null);
        bottomSheetBehavior = null;
        mapFragment = null;
        this.vehicleSelectionListener = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Rental state is saved, the spinner hidden and paused set before the loading manager
        // stops. All subscriptions are disposed and the timer stopped. The selection fragment is
        // removed; a later rental update or showVehicleSelection builds a new one.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).saveRentalState();
        }

        hideLoading();
        paused.set(true);
        if (loadingManager.isRunning()) {
            loadingManager.shutdown();
        }

        disposeRentalObserver();

        if (networkObserver != null) {
            networkObserver.dispose();
            networkObserver = null;
        }

        if (locationUpdater.isRunning()) {
            locationUpdater.stop();
        }

        if (pendingObserver != null) {
            pendingObserver.dispose();
            pendingObserver = null;
        }

        Fragment fragment = FragmentTransactions.findFragment(getChildFragmentManager(),
                VehicleSelectionFragment.TAG);

        if (fragment != null) {
            FragmentTransactions.remove(getChildFragmentManager(), fragment);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // rentalState returns to VEHICLE_SELECTION, so the next rental update counts as a stage
        // change and reloads the sheet. Unless a scheduled rental is in progress, services are
        // refreshed or loaded; otherwise only the scheduled rental is refreshed. Rental
        // observation restarts here only when the presenter exists, since the map ready callback
        // handles the first start.
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).restoreRentalState();
        }

        Lordedex.Companion companion = Lordedex.Companion;
        Rental rental = companion.getInstance().getRental();

        this.rentalState = RentalState.VEHICLE_SELECTION;
        if (rental == null || !rental.isInProgress() || !rental.isScheduledRental()) {
            if (companion.getInstance().getServicesToShow() != null) {
                refreshServicesAndMarket();
            } else {
                showLoading(R.string.loading_message);
                loadServicesIfNeeded(error -> onServicesLoadError(error), () -> onServicesReady());
            }
        } else {
            refreshScheduledRental();
        }

        updateTitle();

        if (mapFragment.mapPresenter != null) {
            observeRentalUpdates();
        }

        // && binds tighter than ||, so the button shows for logged-out users, or for a rental that
        // is not reserved; a logged-in user with no rental leaves it as it is.
        if (!companion.getInstance().isCustomerLoggedIn() || rental != null && !rental.isReserved()) {
            setCreditButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * The available vehicles changed (another market, a cleared list): the sheet is hidden until
     * onVehiclesAvailable reveals it again.
     */
    @Override
    public void onVehiclesChanged() {
        if (isAlive()) {
            configureBottomSheet();
        }
    }

    @Override
    public void onVehiclesAvailable() {
        // While an instant rental is in progress, a list update does not pull the sheet up.
        if (!instantRental) {
            //Slide up the sheet to reveal list

            showDelayedBottomSheet();
        }
    }

    public void hideVehicleSelection() {
        // Only a visible selection fragment is told it is hidden before the hide transaction.
        VehicleSelectionFragment selectionFragment =
                (VehicleSelectionFragment) getChildFragmentManager().findFragmentByTag(VehicleSelectionFragment.TAG);
        if (selectionFragment != null && selectionFragment.isVisible()) {
            selectionFragment.onHidden();
            FragmentTransactions.hide(getChildFragmentManager(), selectionFragment);
        }
    }

}
