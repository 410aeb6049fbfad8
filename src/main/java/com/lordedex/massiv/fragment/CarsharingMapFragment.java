/*
 * Shows carsharing markets, vehicles, service regions and parking facilities on a Google map, and
 * changes what is drawn as the rental state and camera zoom change. onCreateView adds a
 * SupportMapFragment. Once that map is ready, onMapReady creates the vehicle layer and info-window
 * adapter, and onMapLoaded then runs setupMap, which fetches markets, enters VEHICLE_SELECTION and
 * picks a market. Each rental state has its own MapPresenter, built lazily and cached.
 * applyModeAndRental picks one, and setCurrentState makes it mapPresenter, after switchMode has
 * cleared the old presenter and its service-region subscriptions. EventBus vehicle events feed
 * vehicleLayer and nearest-vehicle selection, and camera zoom decides which markets, vehicles and
 * parking pins are visible.
 */
package com.lordedex.massiv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.lordedex.api.analytics.interfaces.models.AnalyticsData;
import com.lordedex.api.impl.enums.MarketType;
import com.lordedex.api.impl.responses.Facility;
import com.lordedex.api.impl.responses.Market;
import com.lordedex.api.impl.responses.Rental;
import com.lordedex.api.impl.responses.Role;
import com.lordedex.api.impl.responses.Service;
import com.lordedex.api.impl.responses.ServiceRegion;
import com.lordedex.api.impl.responses.Station;
import com.lordedex.api.impl.responses.Vehicle;
import com.lordedex.api.impl.responses.VehicleMarkerUrl;
import com.lordedex.api.impl.responses.VehicleType;
import com.lordedex.api.impl.utils.LocationUtil;
import com.lordedex.api.interfaces.Carsharing;
import com.lordedex.api.interfaces.Observable;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.api.utils.MarketExtKt;
import com.lordedex.api.utils.NearestMarket;
import com.lordedex.massiv.activity.MainActivity;
import com.lordedex.massiv.adapter.MapInfoWindowAdapter;
import com.lordedex.massiv.api.GoogleApiRetrofitClient;
import com.lordedex.massiv.application.MassivApplication;
import com.lordedex.massiv.model.VehicleTypeDetail;
import com.lordedex.massiv.view.VehicleSelectionContainerView;
import com.toyotaconnected.share.R;

import app.config.Analytics2;
import app.config.FragmentTransactions;
import app.config.GeoUtils;
import app.config.Logger;
import app.config.MainActivityHelper;
import app.config.StringResources;
import app.config.VehicleValidator;

import app.availability.AvailableVehicleManager;
import app.market.LoadMarketDataUseCase;
import app.market.MarketSelector;
import app.market.MarketVisibilityResolver;
import app.market.ParkingPinResolver;
import util.MarkerIcons;

import analytics.MassivAnalyticsManager;
import analytics.TrackedEvent;

import events.AvailableVehiclesEvent;
import events.SelectionResetEvent;
import events.VehicleAvailableEvent;
import events.VehicleRemovedEvent;
import events.VehicleSelectedEvent;
import events.VehicleTypeChangedEvent;
import events.VehicleUpdatedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.Unit;

import map.MapPresenter;
import map.MarketLayer;
import com.lordedex.massiv.fragment.RentalSheetCallback;
import map.VehicleLayer;
import com.lordedex.massiv.map.VehicleMarkerTag;

import mapmode.BookParkedMode;
import mapmode.BookedDrivingMode;
import mapmode.CameraController;
import mapmode.MapSetup;
import mapmode.MarketMarkers;
import mapmode.ModeSwitcher;
import mapmode.RentalMode;
import mapmode.ReservedMode;
import mapmode.ScheduledReservedMode;
import mapmode.VehicleConditionAdapter;
import mapmode.VehicleLayerImpl;
import mapmode.VehicleSelectionMode;

import kotlin.jvm.functions.Function1;

import camera.MapRadiusControl;

/**
 * Handles the map's info-window, map and polygon clicks itself, and passes itself as a listener to
 * every presenter it builds, so clicks on polygons or empty map clear the current selection.
 */
public class CarsharingMapFragment extends BaseMapFragment implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnPolygonClickListener, MapSetup.Listener, MapRadiusControl.Listener {

    public static final String TAG = CarsharingMapFragment.class.getSimpleName();

    /**
     * Built in the constructor from the Lordedex, Carsharing and AvailableVehicleManager
     * singletons and shared with vehicleFinder, so direct market selection and market data loading
     * go through the same selector.
     */
    private MarketSelector marketSwitcher;
    /**
     * Run only from onNearestMarketFound in ON_DEMAND mode, and its result is handled by
     * onVehicleFinderResult.
     */
    private final LoadMarketDataUseCase vehicleFinder;

    /**
     * Holds the facility sheet last found or added in the child fragment manager when an enhanced
     * parking pin is tapped.
     */
    private FacilityInfoSheet facilityFragment;
    /**
     * Null until markets arrive. onMarketsLoaded replaces it after a login change, and
     * onDestroyView clears and nulls it, so every use checks for null first.
     */
    private MarketLayer marketMarkers;
    /**
     * Created in onMapReady for the current GoogleMap and handed to every presenter. The vehicle
     * add, remove, update and clear events change its contents directly.
     */
    private VehicleLayer vehicleLayer;

    /**
     * Assigned only in onMapReady, and only while the fragment is added. selectModeState returns
     * null while it is still null.
     */
    private GoogleMap map;
    private GoogleApiRetrofitClient googleApiClient;
    private MapInfoWindowAdapter iconAdapter;
    private MarketListener marketListener;

    /**
     * Invoked in setupMap with the VEHICLE_SELECTION presenter as soon as that presenter is
     * current.
     */
    private Function1<MapPresenter, Void> readyCallback;

    /**
     * One cached presenter per rental state, each built on first use by its getter. onDestroyView
     * nulls all seven, so a new view and map get new presenters built around the new GoogleMap.
     */
    private MapPresenter vehicleSelectionMode;
    private MapPresenter rentalMode;
    private MapPresenter reservedMode;
    private MapPresenter bookParkedMode;
    private MapPresenter scheduledReservedMode;
    private MapPresenter bookedDrivingMode;
    private MapPresenter scheduledBookParkedMode;

    /**
     * The state last passed to applyModeAndRental. It stays null until setupMap runs, and
     * updateMarkerVisibility changes only parking pins while it is null.
     */
    private CarsharingFragment.RentalState mode;
    /**
     * Updated only when applyModeAndRental receives a non-null rental. Applying a null rental
     * keeps the previous value, and that value chooses between the plain and scheduled presenters
     * in selectModeState.
     */
    private boolean isScheduledRental = false;

    /**
     * Supplied by the host through setSheetCallback and may be null; it is checked before every
     * use.
     */
    private RentalSheetCallback sheetCallback;
    /**
     * Supplied through setSelectionContainer and may be null. Each call site checks it before
     * telling the view whether vehicles changed or became available.
     */
    private VehicleSelectionContainerView.VehiclesAvailableListener selectionContainer;

    /**
     * Read only in setupMap. When set, the map goes straight to this market instead of looking up
     * the nearest one, so it has to be set before the map finishes loading.
     */
    private Market selectedMarket;
    /**
     * Service-region subscriptions for the current presenter. switchMode and observeServiceRegions
     * dispose them before new ones are added, so only the latest region list is observed.
     */
    private ArrayList<Observable> observables = new ArrayList<>();

    /**
     * The login role seen at onCreate or at the last market refetch. onResume compares it with
     * resolveRole to decide whether the market pins must be rebuilt.
     */
    private Role lastRole = null;

    private MapSetup mapSetup;

    /**
     * Turns the camera zoom and the current rental state into one of three market display rules
     * used by updateMarkerVisibility.
     */
    private final MarketVisibilityResolver zoomPolicy = new MarketVisibilityResolver(Lordedex.Companion.getInstance());
    /**
     * Decides from the camera zoom alone whether parking-facility pins are shown.
     */
    private final ParkingPinResolver parkingPinResolver = new ParkingPinResolver(Lordedex.Companion.getInstance());
    /**
     * Markers for parking facilities. An empty list means they are not loaded for this map, which
     * makes updateParkingPins fetch them. onDestroyView empties it so the next map loads its own.
     */
    private final List<Marker> parkingPins = new ArrayList<>();

    /**
     * Created in setupMap before the first presenter is built, so every presenter receives a
     * controller bound to the current map.
     */
    private CameraController cameraController;

    /**
     * marketSwitcher must be created first, because vehicleFinder is built around the same
     * instance.
     */
    public CarsharingMapFragment() {
        marketSwitcher = new MarketSelector(Lordedex.Companion.getInstance(), Carsharing.Companion.getInstance(),
                AvailableVehicleManager.INSTANCE);
        vehicleFinder = new LoadMarketDataUseCase(Lordedex.Companion.getInstance(), marketSwitcher);
    }

    /**
     * Result of findNearbyVehicles: the vehicles within one mile, those within a quarter mile, the
     * nearest vehicle and its distance in metres.
     */
    private static class NearbyVehicles {
        private final List<Vehicle> nearbyVehicles;
        private final List<Vehicle> closeVehicles;
        private final double distance;
        final Vehicle nearestVehicle;

        private NearbyVehicles(List<Vehicle> nearbyVehicles, List<Vehicle> closeVehicles, Vehicle nearestVehicle, double distance) {
            this.nearbyVehicles = nearbyVehicles;
            this.closeVehicles = closeVehicles;
            this.distance = distance;
            this.nearestVehicle = nearestVehicle;
        }
    }

    /**
     * Needs a non-empty list, because get(0) throws on an empty one, and both callers check first.
     * Example with distances 500, 300 and 2000 m: the first vehicle is counted as nearby only, the
     * second becomes nearest and is nearby and close, and the third is neither. The result has
     * nearest = second at 300 m, nearby = [first, second], close = [second].
     */
    private NearbyVehicles findNearbyVehicles(LatLng location, List<? extends Vehicle> vehicles) {
        // Seeds the minimum with the first vehicle so the loop can start at index 1 and never
        // count that vehicle twice.
        Vehicle nearestVehicle = vehicles.get(0);
        double distance = GeoUtils.distance(location, VehicleValidator.toLatLng(nearestVehicle));

        List<Vehicle> nearbyVehicles = new ArrayList<>();
        List<Vehicle> closeVehicles = new ArrayList<>();

        // The loop skips index 0, so the first vehicle's one-mile and quarter-mile checks happen
        // here.
        if (distance < 1609.34) nearbyVehicles.add(nearestVehicle);
        if (distance < 402.336) closeVehicles.add(nearestVehicle);

        if (vehicles.size() > 1) {
            for (Vehicle vehicle : vehicles.subList(1, vehicles.size())) {
                Double calculatedDistance = GeoUtils.distance(location, VehicleValidator.toLatLng(vehicle));

                // The strict comparison keeps the earlier vehicle when two are at the same
                // distance.
                if (calculatedDistance < distance) {
                    distance = calculatedDistance;
                    nearestVehicle = vehicle;

                }

                // within one mile (meters)
                if (calculatedDistance < 1609.34) {
                    nearbyVehicles.add(vehicle);
                }

                // within a quarter mile (meters)
                if (calculatedDistance < 402.336) {
                    closeVehicles.add(vehicle);
                }
            }
        }

        return new NearbyVehicles(nearbyVehicles, closeVehicles, nearestVehicle, distance);
    }

    /**
     * Every mode getter calls switchMode, even when it returns a cached presenter. Calling it
     * clears the current presenter's map and renews the service-region subscriptions. The booked
     * modes use bookedMapZoomLevel, while selection and reserved modes use mapZoomLevel.
     */
    private MapPresenter getBookParkedMode() {
        if (bookParkedMode == null)
            bookParkedMode = new BookParkedMode(requireContext(),
                    map,
                    vehicleLayer,
                    null,
                    this,
                    this,
                    iconAdapter,
                    bookedMapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController,
                    googleApiClient);

        switchMode(bookParkedMode);

        return bookParkedMode;
    }

    private MapPresenter getRentalMode() {
        if (rentalMode == null)
            rentalMode = new RentalMode(requireContext(),
                    map,
                    vehicleLayer,
                    null,
                    this,
                    this,
                    iconAdapter,
                    bookedMapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController,
                    googleApiClient);

        switchMode(rentalMode);

        return rentalMode;
    }


    /**
     * isScheduledRental must already be up to date, which applyModeAndRental ensures. When not
     * scheduled, BOOKED_DRIVING maps to RentalMode and BOOK_PARKED to BookParkedMode; when
     * scheduled they map to BookedDrivingMode and VehicleConditionAdapter. Any other state, or a
     * missing map, gives null, and setCurrentState then stores null as the presenter.
     */
    private MapPresenter selectModeState(CarsharingFragment.RentalState state) {
        if (map == null) return null;

        switch (state) {
            case VEHICLE_SELECTION:
                return getVehicleSelectionMode();
            case RESERVED:
                return (!isScheduledRental) ? getReservedMode() : getScheduledReservedMode();
            case BOOKED_DRIVING:
                return (!isScheduledRental) ?
                        getRentalMode() : getBookedDrivingMode();
            case BOOK_PARKED:
                return (!isScheduledRental) ?
                        getBookParkedMode() : getScheduledBookParkedMode();
            default:
                return null;
        }
    }

    private MapPresenter getReservedMode() {
        if (reservedMode == null)
            reservedMode = new ReservedMode(
                    requireContext(),
                    map,
                    vehicleLayer,
                    this,
                    this,
                    this,
                    iconAdapter,
                    mapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController, googleApiClient);
        switchMode(reservedMode);

        return reservedMode;
    }

    /**
     * Depends only on whether a customer is logged in, so a login or logout between pauses shows
     * up in hasRoleChanged.
     */
    private Role resolveRole() {
        return Lordedex.Companion.getInstance().isCustomerLoggedIn() ? Role.CUSTOMER : Role.ANONYMOUS;
    }

    private MapPresenter getBookedDrivingMode() {
        if (bookedDrivingMode == null) {
            bookedDrivingMode = new BookedDrivingMode(
                    requireContext(),
                    map,
                    vehicleLayer,
                    null,
                    this,
                    this,
                    iconAdapter,
                    bookedMapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController, googleApiClient
            );
        }

        switchMode(bookedDrivingMode);

        return bookedDrivingMode;
    }

    private MapPresenter getScheduledBookParkedMode() {
        if (scheduledBookParkedMode == null)
            scheduledBookParkedMode = new VehicleConditionAdapter(requireContext(),
                    map,
                    vehicleLayer,
                    null,
                    this,
                    this,
                    iconAdapter,
                    bookedMapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController,
                    googleApiClient);
        switchMode(scheduledBookParkedMode);

        return scheduledBookParkedMode;
    }

    private MapPresenter getScheduledReservedMode() {
        if (scheduledReservedMode == null) {
            scheduledReservedMode = new ScheduledReservedMode(
                    requireContext(),
                    map,
                    vehicleLayer,
                    this,
                    this,
                    this,
                    iconAdapter,
                    mapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController,
                    googleApiClient
            );
        }

        switchMode(scheduledReservedMode);
        return scheduledReservedMode;
    }

    /**
     * Throws a NullPointerException with a message when there is no current market. Every caller
     * checks hasCurrentMarket first.
     */
    private Market requireCurrentMarket() {
        Market currentMarket = Lordedex.Companion.getInstance().getCurrentMarketIfAvailable();
        Objects.requireNonNull(currentMarket, "currentMarket == null");
        return currentMarket;
    }

    /**
     * The services go into the arguments bundle, which onCreate requires, but the callback is
     * stored only in the field. A fragment rebuilt by the system from its arguments therefore has
     * no callback until setReadyCallback is called.
     */
    public static CarsharingMapFragment newInstance(Set<? extends Service> services,
                                                    Function1<MapPresenter, Void> callback) {
        CarsharingMapFragment fragment = new CarsharingMapFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("com.toyotaconnected.share.Service", new ArrayList<>(services));
        fragment.setArguments(args);
        fragment.readyCallback = callback;

        return fragment;
    }

    /**
     * Posts the nearest vehicle as a LIST selection, which reaches onVehicleSelectedEvent and
     * focuses it. Then it collapses the sheet, notifies the selection view and records the
     * one-mile and quarter-mile counts with the distance.
     */
    private void showNearbyVehicles(LatLng location, NearbyVehicles nearbyVehicles) {
        postVehicleSelection(nearbyVehicles.nearestVehicle, VehicleSelectedEvent.Selection.Source.LIST);
        if (sheetCallback != null) sheetCallback.collapseContainer();
        if (selectionContainer != null) selectionContainer.onVehiclesAvailable();
        Analytics2.trackNearbyVehicles(getContext(),
                nearbyVehicles.nearestVehicle,
                nearbyVehicles.closeVehicles,
                nearbyVehicles.nearbyVehicles,
                nearbyVehicles.distance);
    }

    /**
     * The parking facilities' pins show at the zoom and market ParkingPinResolver allows; their
     * facilities load once for each map. A pin's tag is its Facility, which onMarkerClick opens.
     */
    private void updateParkingPins(float cameraZoom) {
        // This flag governs both the fetch below and the visibility loop at the end.
        boolean show = parkingPinResolver.resolvePinVisibility(cameraZoom) == ParkingPinResolver.ParkingPinDisplay.DISPLAY_PARKING_PINS;
        // Fetches only when pins should show, none exist yet and a map exists, so facilities load
        // once per map.
        if (show && parkingPins.isEmpty() && map != null) {
            Carsharing.Companion.getInstance().getFacilities(errorHandler, facilities -> {
                // The response is asynchronous, so this checks again: the view may be gone, the
                // fragment detached, another fetch may have filled the pins, or there is nothing
                // to show. An empty response leaves parkingPins empty, so the next qualifying zoom
                // fetches again.
                if (map == null || !isAdded() || !parkingPins.isEmpty() || facilities.isEmpty()) return null;
                // One bitmap descriptor is built and shared by all pins.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(requireContext(), R.drawable.ico_parking_dark));
                for (Facility facility : facilities) {
                    Marker pin = map.addMarker(new MarkerOptions().position(new LatLng(facility.getLatitude(), facility.getLongitude())).title(facility.getTitle()).icon(icon));
                    pin.setTag(facility);
                    parkingPins.add(pin);
                }
                // Applies visibility again for the zoom at the time the response arrives.
                // parkingPins is no longer empty, so this nested call does not fetch again.
                updateParkingPins(map.getCameraPosition().zoom);
                return null;
            });
        }
        // When a fetch has only just started the list is still empty, so nothing changes until the
        // callback calls back into this method.
        for (Marker pin : parkingPins) pin.setVisible(show);
    }

    /**
     * Parking pins are updated for any zoom. Market and vehicle visibility waits until
     * applyModeAndRental has set mode.
     */
    private void updateMarkerVisibility(float cameraZoom) {
        updateParkingPins(cameraZoom);
        if (mode == null) return;

        MarketVisibilityResolver.MarketDisplay marketDisplay =
                zoomPolicy.resolveMarketDisplay(new MarketVisibilityResolver.MarketParam(cameraZoom, mode));

        // The resolver's answer decides whether the markets or the vehicles are shown.
        // refreshVisibility runs after every case.
        switch (marketDisplay) {
            // With a current market only that market is passed to showMarket; without one, showAll
            // shows every market.
            case DISPLAY_CURRENT_MARKET:
                if (marketMarkers != null)
                    if (hasCurrentMarket())
                        marketMarkers.showMarket(requireCurrentMarket());
                    else
                        marketMarkers.showAll();

                // Zoomed out to the markets: the vehicles hide and the selection closes. mode is
                // non-null here, so applyModeAndRental has run and already used vehicleLayer; the
                // layer exists.
                vehicleLayer.setHidden(true);
                if (mapPresenter != null) mapPresenter.hideMarkers();

                // Collapsing the selection view and resetting the map state clears the presenter's
                // selected vehicle and posts a SelectionResetEvent.
                collapseVehicleSelection();
                resetMapState();
                break;
            case HIDE_CURRENT_MARKET:
                // Zoomed into the current market: its pin gives way to its vehicles.
                if (marketMarkers != null && hasCurrentMarket())
                    marketMarkers.hideMarket(requireCurrentMarket());

                // The presenter's markers are shown before the layer is unhidden, reversing the
                // order used when zooming out.
                if (mapPresenter != null) mapPresenter.showMarkers();
                vehicleLayer.setHidden(false);
                break;
            case HIDE_ALL_MARKETS:
                // Market pins are hidden here only while a rental is in progress. Vehicles are
                // hidden in every case.
                if (Lordedex.Companion.getInstance().getRental() != null
                        && Lordedex.Companion.getInstance().getRental().isInProgress()
                        && marketMarkers != null) {
                    marketMarkers.hideAll();
                }
                vehicleLayer.setHidden(true);
                break;
            // Logs any display value not handled above and still falls through to
            // refreshVisibility.
            default:
                Logger.error("Unknown value = " + marketDisplay);
                break;
        }

        if (mapPresenter != null) mapPresenter.refreshVisibility();
    }

    /**
     * The selection mode gets this fragment in the fourth argument and mapZoomLevel. switchMode
     * fetches its service regions only when a current market exists.
     */
    private MapPresenter getVehicleSelectionMode() {
        if (vehicleSelectionMode == null) {
            vehicleSelectionMode = new VehicleSelectionMode(requireContext(),
                    map,
                    vehicleLayer,
                    this,
                    this,
                    this,
                    iconAdapter,
                    mapZoomLevel,
                    mapZoomSpeed,
                    mapBoundsPadding,
                    cameraController,
                    googleApiClient);
        }

        switchMode(vehicleSelectionMode);
        return vehicleSelectionMode;
    }

    /**
     * The progress indicator and camera move start at once; onMarketSwitched runs later
     * with the result.
     */
    private void selectMarket(Market market) {
        // moveCameraToMarket needs a ready map, which holds for both callers: setupMap and a
        // market marker tap.
        showProgress(R.string.loading_message);
        moveCameraToMarket(market);
        marketSwitcher.selectMarket(market, errorHandler, (result) -> onMarketSwitched(market, result));
    }

    /**
     * Used when the shown market changes or the camera zooms out to markets, so the open vehicle
     * selection gives way.
     */
    private void collapseVehicleSelection() {
        if (selectionContainer != null) selectionContainer.onVehiclesChanged();
    }

    /**
     * Acts only when a current market exists and the nearest market has a different id. With no
     * current market nothing is collapsed.
     */
    private void handleNearestMarket(NearestMarket nearestMarket) {
        if (hasCurrentMarket() && nearestMarket.getMarket().getId() != requireCurrentMarket().getId())
            collapseVehicleSelection();
    }

    private boolean hasCurrentMarket() {
        return Lordedex.Companion.getInstance().getCurrentMarketIfAvailable() != null;
    }

    /**
     * Uses the Lordedex location. An empty list returns early, which keeps findNearbyVehicles'
     * non-empty precondition.
     */
    private void showNearestVehicles(List<? extends Vehicle> vehicles) {
        LatLng location = Lordedex.Companion.getInstance().getLatLng();
        if (vehicles.size() > 0) {
            showNearbyVehicles(location, findNearbyVehicles(location, vehicles));
        }
    }

    /**
     * A market with a region is fitted to its bounds with zero padding. One without a region is
     * centred at its position at zoom 11.5.
     */
    private void moveCameraToMarket(Market market) {
        LatLngBounds bounds = market.getRegion();
        if (bounds != null)
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(market.getPosition())
                    .zoom(11.5f)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * nearestVehicle is the vehicle selected before the market lookup started. When there is none,
     * the nearest available vehicle is selected only if GeoUtils.isNearby accepts its distance,
     * yet the selection view is told vehicles are available whenever the list is not empty. A
     * previous selection is instead focused again, and the camera is fitted around both it and the
     * customer.
     */
    private void selectNearestVehicle(LatLng location, Vehicle nearestVehicle) {
        if (nearestVehicle == null) {
            List<Vehicle> vehicles = AvailableVehicleManager.INSTANCE.getAvailableVehicles();
            if (!vehicles.isEmpty()) {
                NearbyVehicles nearbyVehicles = findNearbyVehicles(location, vehicles);

                if (GeoUtils.isNearby(nearbyVehicles.distance)) {
                    postVehicleSelection(nearbyVehicles.nearestVehicle, VehicleSelectedEvent.Selection.Source.LIST);
                    Analytics2.trackNearbyVehicles(getContext(),
                            nearbyVehicles.nearestVehicle,
                            nearbyVehicles.closeVehicles,
                            nearbyVehicles.nearbyVehicles,
                            nearbyVehicles.distance);
                }

                if (selectionContainer != null) selectionContainer.onVehiclesAvailable();
            }
        } else {
            focusVehicle(nearestVehicle);
            zoomToVehicle(nearestVehicle);
        }
    }

    /**
     * Compares against lastRole from onCreate or the last refetch; onResume updates lastRole when
     * this is true.
     */
    private boolean hasRoleChanged() {
        return lastRole != resolveRole();
    }

    private void hideVehicleList() {
        if (selectionContainer != null) selectionContainer.onVehiclesAvailable();
    }

    /**
     * Applies the current mode again with the newest rental from Lordedex. onResume uses it for
     * scheduled BOOKED_DRIVING rentals.
     */
    private void refreshRental() {
        Rental rental = Lordedex.Companion.getInstance().getRental();
        applyModeAndRental(mode, rental);
    }

    /**
     * A marker within one mile (1609.34 m) of the device goes to notifyEndLocation, and a farther
     * one to notifyStartLocation. For example, 800 m away counts as an end location and 2 km away
     * as a start location.
     */
    private void showMarkerLocation(Marker marker) {
        LatLng markerPosition = marker.getPosition();
        if (GeoUtils.distance(markerPosition, LocationUtil.INSTANCE.getLatLng()) <= 1609.34)
            notifyEndLocation(markerPosition);
        else
            notifyStartLocation(markerPosition);
    }

    /**
     * The flag passed to showStation is true only in RESERVED. RESERVED and BOOKED_DRIVING also
     * show and refresh the vehicle markers, while BOOK_PARKED shows only the station.
     */
    private void showStation(MapPresenter presenter, com.lordedex.massiv.model.Station station) {
        presenter.showStation(station, mode == CarsharingFragment.RentalState.RESERVED);
        if (mode == CarsharingFragment.RentalState.RESERVED || mode == CarsharingFragment.RentalState.BOOKED_DRIVING) {
            presenter.showVehicles();
            presenter.refreshMarkers();
        }
    }

    /**
     * Converts the API station into the model Station the presenter takes, copying each available
     * vehicle type. When the station lists no types, the model gets an empty list rather than
     * null.
     */
    private Unit applyStationDetails(MapPresenter presenter, Station station) {
        ArrayList<VehicleTypeDetail> availableVehicleTypes = new ArrayList<>();
        if(station.getAvailableVehicleTypes() != null) {
            for(VehicleType vehicleType : station.getAvailableVehicleTypes()) {
                availableVehicleTypes.add(
                        new VehicleTypeDetail(
                                vehicleType.getImageUrlString(),
                                vehicleType.getVehicleDisplayName(),
                                vehicleType.getServiceId(),
                                vehicleType.getVehicleTypeId(),
                                vehicleType.getMaximumNumberOfPassengers(),
                                vehicleType.getEstimatedFuelEfficiencyDisplay(), null,
                                null, vehicleType.isAvailable())
                );
            }
        }
        showStation(presenter, new com.lordedex.massiv.model.Station(
                station.getId(),
                station.getName(),
                station.getDistance(),
                null,
                station.getLocation(),
                station.getDescriptionURL(),
                station.getCodeName(),
                null,
                null,
                false,
                station.getSelectedCarsharingService(),
                availableVehicleTypes)
            );
        return null;
    }

    /**
     * isHidden is true unless this fragment is visible and its parent is a CarsharingFragment, in
     * which case the parent's sheet state is passed to the presenter.
     */
    private void focusVehicle(Vehicle vehicle) {
        if (mapPresenter != null) {
            boolean isHidden = (isVisible() && getParentFragment() instanceof CarsharingFragment) ?
                    ((CarsharingFragment) getParentFragment()).isSheetHidden() : true;

            mapPresenter.selectVehicle(vehicle, isHidden);
        }
    }

    /**
     * Existing subscriptions are disposed first, so a second region list replaces the first one
     * and is not added on top of it.
     */
    private void observeServiceRegions(List<ServiceRegion> serviceRegions, MapPresenter presenter) {
        if (observables.size() > 0) disposeObservables(true);

        for (ServiceRegion serviceRegion : serviceRegions) {
            observeServiceRegion2(serviceRegion, presenter);
        }
    }

    /**
     * Keeps the subscription only when observeServiceRegion returns one, so disposeObservables
     * never sees null.
     */
    private void observeServiceRegion2(ServiceRegion serviceRegion, MapPresenter presenter) {
        Observable observable = Lordedex.Companion.getInstance()
                .observeServiceRegion(serviceRegion,
                        errorHandler,
                        (changedServiceRegion, timeStamp) -> onRegionVehiclesChanged(presenter, changedServiceRegion, timeStamp));

        if (observable != null) observables.add(observable);
    }

    /**
     * A region update that arrives after the fragment stopped being ready, or after another
     * presenter became current, is dropped, so a replaced presenter is never updated.
     */
    private Unit onRegionVehiclesChanged(MapPresenter presenter, ServiceRegion serviceRegion, Long timeStamp) {
        if (isReady() && mapPresenter == presenter)
            presenter.updateRegionVehicles(serviceRegion, timeStamp);
        return null;
    }

    /**
     * Runs when the asynchronous region fetch started in switchMode answers. Results for a
     * presenter that is no longer current are ignored. The presenter and the subscriptions each
     * get their own copy of the list.
     */
    private Unit applyServiceRegions(MapPresenter presenter, List<ServiceRegion> serviceRegions) {
        if (isReady() && mapPresenter == presenter) {
            presenter.setServiceRegions(new ArrayList<>(serviceRegions));
            observeServiceRegions(new ArrayList<>(serviceRegions), presenter);
        }
        return null;
    }

    /**
     * Same guard and handling as applyServiceRegions, for regions fetched for the active rental.
     */
    private Unit applyRentalRegions(MapPresenter presenter, List<ServiceRegion> serviceRegions) {
        if (isReady() && mapPresenter == presenter) {
            presenter.setServiceRegions(new ArrayList<>(serviceRegions));
            observeServiceRegions(new ArrayList<>(serviceRegions), presenter);
        }
        return null;
    }

    /**
     * The state passed in is the one being applied. When it is VEHICLE_SELECTION, every market pin
     * is shown, and the current market's pin is hidden again above zoom 7, where its vehicles take
     * over.
     */
    private void onLeaveSelectionMode(CarsharingFragment.RentalState state) {
        if (state == CarsharingFragment.RentalState.VEHICLE_SELECTION && marketMarkers != null) {
            marketMarkers.showAll();
            if (hasCurrentMarket() && map.getCameraPosition().zoom > 7.0F)
                marketMarkers.hideMarket(requireCurrentMarket());
        }
    }

    /**
     * The order matters. Markets are fetched only when no markers exist yet. The camera controller
     * comes before the first presenter so that presenter receives it. readyCallback then gets the
     * VEHICLE_SELECTION presenter before the presenter starts. Only after that does the camera go
     * to a market and the marker click listener get installed.
     */
    private void setupMap() {
        if (marketMarkers == null)
            Lordedex.Companion.getInstance().getMarkets(errorHandler, (markets) -> onMarketsFetched(markets));

        cameraController = new CameraController(map);
        cameraController.attach();

        applyModeAndRental(CarsharingFragment.RentalState.VEHICLE_SELECTION, null);
        if (readyCallback != null) readyCallback.invoke(mapPresenter);
        startPresenter();

        if (selectedMarket != null)
            selectMarket(selectedMarket);
        else
            fetchNearestMarket();

        map.setOnMarkerClickListener(marker -> onMarkerClicked(marker));
        // A map that loads after onResume has already run still gets its refresh here.
        if (isResumed()) refreshMap();
    }

    /**
     * Returning true consumes the tap, so the map's default marker behaviour is skipped. A
     * facility without the enhanced view returns false and keeps the default behaviour.
     */
    private boolean onMarkerClicked(Marker marker) {
        Object tag = marker.getTag();
        if (tag instanceof Market) {
            Market market = (Market) tag;

            AnalyticsData data = new AnalyticsData();
            data.addEntry(getString(R.string.market_key), market.getId());
            data.addEntry(getString(R.string.market_name), market.getName());

            Analytics2.trackEventWithData(getString(R.string.market_selection_click), "button", data);

            // Scheduled markets are opened through MainActivityHelper rather than selected on this
            // map.
            if (MarketExtKt.getMarketType(market) == MarketType.SCHEDULED)
                MainActivityHelper.forActivity((MainActivity) getActivity()).openMarket(market);
            else
                selectMarket((Market) tag);

            return true;
        } else if (tag instanceof VehicleMarkerTag) {
            VehicleMarkerTag adapter = (VehicleMarkerTag) tag;
            // Shows the vehicle's info window before the MARKER selection event goes out, and
            // onVehicleSelectedEvent then records analytics and focuses the vehicle.
            marker.showInfoWindow();
            EventBus.getDefault().post(new VehicleSelectedEvent(new VehicleSelectedEvent.Selection(adapter.getVehicle(), VehicleSelectedEvent.Selection.Source.MARKER)));
            return true;
        } else if (tag instanceof Facility && ((Facility) tag).isEnhancedViewEnabled()) {
            Facility facility = (Facility) tag;
            Analytics2.trackEvent(getString(R.string.parking_pin_clicked), "button");
            map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

            FragmentManager fragmentManager = getChildFragmentManager();
            // An existing facility sheet is found by its class-name tag. A new sheet is added only
            // when none is found.
            facilityFragment = (FacilityInfoSheet) FragmentTransactions.findFragment(fragmentManager, FacilityInfoSheet.class.getSimpleName());
            if (facilityFragment == null) {
                facilityFragment = FacilityInfoSheet.Companion.newInstance(facility);
                FragmentTransactions.add(fragmentManager, facilityFragment, FacilityInfoSheet.class.getSimpleName(), false);
            }
            return true;
        }

        return false;
    }

    private void onMapLoaded() {
        setupMap();
        // A vehicle list posted before the map was ready (after a turn or a reopen) is handed on now.
        AvailableVehiclesEvent vehicles = EventBus.getDefault().getStickyEvent(AvailableVehiclesEvent.class);
        if (vehicles != null) onAvailableVehiclesReplaced(vehicles);
    }

    /**
     * Runs when onResume finds the login role changed. Old market markers are cleared before new
     * ones are made, so pins are not duplicated, and visibility is applied again for the current
     * zoom.
     */
    private Unit onMarketsLoaded(List<Market> markets) {
        if (getActivity() != null) {
            if (marketMarkers != null) {
                marketMarkers.clear();
                marketMarkers = null;
            }

            marketMarkers = new MarketMarkers(getActivity(), map, markets);
            updateMarkerVisibility(map.getCameraPosition().zoom);
        }
        return Unit.INSTANCE;
    }

    /**
     * Tells marketListener about the current market first, if there is one. Then it handles the
     * result: a loaded market counts as a market change, outside-market resets to selection and
     * picks a nearby vehicle, nearest-vehicle only picks one, skipped or failed does nothing, and
     * open-market hands the market to the activity. updateMap runs in every case.
     */
    private Unit onVehicleFinderResult(LatLng customerLatLng, Vehicle nearestVehicle, LoadMarketDataUseCase.Result result) {
        if (marketListener != null) {
            Market market = Lordedex.Companion.getInstance().getCurrentMarketIfAvailable();
            if (market != null) marketListener.onCurrentMarketChanged(market);
        }

        if (result instanceof LoadMarketDataUseCase.Result.MarketLoaded) {
            Market market = ((LoadMarketDataUseCase.Result.MarketLoaded) result).getMarket();
            applySwitchResult(new MarketSelector.SelectionResult.MarketChanged(market));
        } else if (result instanceof LoadMarketDataUseCase.Result.OutsideMarket) {
            applySwitchResult(MarketSelector.SelectionResult.NoChange.INSTANCE);
            selectNearestVehicle(customerLatLng, nearestVehicle);
        } else if (result instanceof LoadMarketDataUseCase.Result.NearestVehicle) {
            selectNearestVehicle(customerLatLng, nearestVehicle);
        } else if (result instanceof LoadMarketDataUseCase.Result.Skipped ||
                result instanceof LoadMarketDataUseCase.Result.Failed) {
            /*ignore*/
        } else if (result instanceof LoadMarketDataUseCase.Result.OpenMarket) {
            Market market = ((LoadMarketDataUseCase.Result.OpenMarket) result).getMarket();
            MainActivityHelper.forActivity((MainActivity) getActivity()).openMarket(market);
        }

        updateMap();
        return Unit.INSTANCE;
    }

    /**
     * The selected vehicle is read before the lookup starts, so the result handler works with the
     * selection that held when the request was made. refreshMarketSelection asks for this only
     * while mapPresenter is non-null.
     */
    private Unit onNearestMarketFound(LatLng latLng, NearestMarket nearestMarket) {
        handleNearestMarket(nearestMarket);

        stopPresenter();
        final Vehicle nearestVehicle = mapPresenter.getSelectedVehicle();
        vehicleFinder.execute(new LoadMarketDataUseCase.Request(latLng, LoadMarketDataUseCase.Mode.ON_DEMAND), errorHandler,
                result -> onVehicleFinderResult(latLng, nearestVehicle, result)
        );
        return Unit.INSTANCE;
    }

    /**
     * hideVehicleList runs before anything else. applySwitchResult then resets to
     * VEHICLE_SELECTION, and marketListener hears of the market last, after updateMap.
     */
    private Unit onMarketSwitched(Market market, MarketSelector.SelectionResult result) {
        hideVehicleList();
        if (result.equals(MarketSelector.SelectionResult.NoChange.INSTANCE)
                && MarketExtKt.isCustomerInsideMarket(market)) {
            // if market not changed and customer is inside market then update market selection anyway
            refreshMarketSelection();
        }

        applySwitchResult(result);
        updateMap();

        if (marketListener != null) marketListener.onCurrentMarketChanged(market);
        return Unit.INSTANCE;
    }

    /**
     * Always falls back to VEHICLE_SELECTION with no rental, even for NoChange.
     * VehicleTypeChangedEvent is the event onAvailableVehiclesCleared subscribes to. The new
     * market's vehicles that arrived before the switch completed are posted again after the clear.
     */
    private void applySwitchResult(MarketSelector.SelectionResult result) {
        if (result instanceof MarketSelector.SelectionResult.MarketChanged) {
            EventBus.getDefault().post(new VehicleTypeChangedEvent());
            AvailableVehicleManager.INSTANCE.postAvailableVehicles();
            Market market = ((MarketSelector.SelectionResult.MarketChanged) result).getMarket();
            if (marketMarkers != null && market != null) marketMarkers.showMarket(market);
        }

        applyModeAndRental(CarsharingFragment.RentalState.VEHICLE_SELECTION, null);
        if (marketMarkers != null && hasCurrentMarket())
            marketMarkers.hideMarket(requireCurrentMarket());
    }

    /**
     * Runs once from setupMap when no markers exist. One MapRadiusControl serves as the camera
     * move, idle and move-started listener, so zoom-driven visibility starts only after markets
     * have arrived.
     */
    private Unit onMarketsFetched(List<Market> markets) {
        if (getActivity() != null) {
            marketMarkers = new MarketMarkers(getActivity(), map, markets);
            MapRadiusControl listener = createCameraListener();
            map.setOnCameraMoveListener(listener);
            map.setOnCameraIdleListener(listener);
            map.setOnCameraMoveStartedListener(listener);
        }
        return Unit.INSTANCE;
    }

    private Unit onZoomChanged(Float zoom) {
        updateMarkerVisibility(zoom);
        return Unit.INSTANCE;
    }

    /**
     * Uses LocationUtil's position, while showNearestVehicles uses the Lordedex location.
     */
    private void fetchNearestMarket() {
        LatLng location = LocationUtil.INSTANCE.getLatLng();
        Lordedex.Companion.getInstance()
                .getNearestMarketByPosition(location,
                        errorHandler,
                        (nearestMarket -> updateCurrentMarket(nearestMarket)));
    }

    /**
     * A customer outside every market loses the current market and gets a route drawn to the
     * nearest one. Otherwise the nearest market becomes current and the presenter is stopped.
     */
    private Unit updateCurrentMarket(NearestMarket nearestMarket) {
        if (nearestMarket.getMode() == NearestMarket.CustomerMarketPositionMode.CUSTOMER_OUTSIDE) {
            Lordedex.Companion.getInstance().clearCurrentMarket();
            showMarketRoute(nearestMarket.getMarket());
        } else {
            Lordedex.Companion.getInstance().setCurrentMarket(nearestMarket.getMarket());
            stopPresenter();
        }
        return Unit.INSTANCE;
    }

    /**
     * The zoom listener drives updateMarkerVisibility, and this fragment receives onCameraMoved
     * through setListener.
     */
    private MapRadiusControl createCameraListener() {
        final MapRadiusControl controller = new MapRadiusControl(map);
        controller.setZoomListener(zoom -> onZoomChanged(zoom));
        controller.setListener(this);
        return controller;
    }

    private void showMarketRoute(Market market) {
        if (mapPresenter != null) mapPresenter.showRoute(LocationUtil.INSTANCE.getLatLng(), market.getPosition());
    }

    /**
     * Runs before the new presenter becomes current. It disposes subscriptions, clears the
     * outgoing presenter's map and starts an asynchronous region fetch. Selection mode fetches
     * regions only when a current market exists, and the other modes only when a rental exists.
     * The callbacks check that the presenter is still current.
     */
    private void switchMode(final MapPresenter presenter) {
        disposeObservables(true);
        clearCurrentState();


        if (presenter instanceof VehicleSelectionMode) {
            if (Lordedex.Companion.getInstance().getCurrentMarketIfAvailable() != null)
                Carsharing.Companion.getInstance().getServiceRegions(errorHandler,
                        (serviceRegions) -> applyServiceRegions(presenter, serviceRegions)
                );

        } else {
            Rental rental = Lordedex.Companion.getInstance().getRental();
            if (rental != null)
                Carsharing.Companion.getInstance().getServiceRegions(rental, errorHandler,
                        (serviceRegions) -> applyRentalRegions(presenter, serviceRegions)
                );
        }
    }

    /**
     * The bounds span the customer's position and the vehicle, so both end up in view.
     */
    private void zoomToVehicle(Vehicle vehicle) {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(LocationUtil.INSTANCE.getLatLng())
                .include(VehicleValidator.toLatLng(vehicle))
                .build();
        if (mapPresenter != null) {
            mapPresenter.zoomTo(bounds);
        }
    }

    /**
     * mapPresenter is still the outgoing presenter when switchMode calls this.
     */
    private void clearCurrentState() {
        if (mapPresenter != null) mapPresenter.clearMap();
    }

    /**
     * Package-private and posted on the default EventBus, so every subscriber, this fragment
     * included, sees the selection.
     */
    void postVehicleSelection(Vehicle vehicle, VehicleSelectedEvent.Selection.Source source) {
        EventBus.getDefault()
                .post(new VehicleSelectedEvent(new VehicleSelectedEvent.Selection(vehicle, source)));
    }

    /**
     * Forwarded to the RentalMode presenter whenever it has been built, whatever the current mode.
     */
    @Override
    public void onCameraMoved() {
        if (rentalMode != null) rentalMode.onCameraMoved();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is set by the time super.onAttach returns. The cast expects the
        // application to be a MassivApplication.
        MassivApplication app = (MassivApplication) getActivity().getApplication();
        googleApiClient = app.getRetrofitProvider().getRetrofit().create(GoogleApiRetrofitClient.class);
    }

    /**
     * The vehicle always goes into the layer. When a vehicle is already selected, the values named
     * bearing hold distances in metres from the customer. A newly added vehicle that is closer,
     * while the customer is inside the current market, triggers a new nearest-vehicle selection
     * over all available vehicles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvailableVehicleAdded(VehicleAvailableEvent event) {
        if (vehicleLayer != null) {
            vehicleLayer.addVehicle(event.getVehicle());
        }

        if (mapPresenter != null && mapPresenter.getSelectedVehicle() != null) {
            LatLng myLocation = Lordedex.Companion.getInstance().getLatLng();
            double bearing = GeoUtils.distance(myLocation, VehicleValidator.toLatLng(mapPresenter.getSelectedVehicle()));
            double newVehicleBearing = GeoUtils.distance(myLocation, VehicleValidator.toLatLng(event.getVehicle()));

            if (newVehicleBearing < bearing &&
                    MarketExtKt.isCustomerInsideMarket(Lordedex.Companion.getInstance().getCurrentMarketIfAvailable())) {
                showNearestVehicles(AvailableVehicleManager.INSTANCE.getAvailableVehicles());
            }
        }
    }

    /**
     * The presenter's marker is removed before the layer's copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvailableVehicleRemoved(VehicleRemovedEvent event) {
        removeVehicleMarker(event.getVehicle());

        if (vehicleLayer != null) {
            vehicleLayer.removeVehicle(event.getVehicle());
        }
    }

    private void removeVehicleMarker(Vehicle vehicle) {
        if (mapPresenter != null) mapPresenter.removeVehicle(vehicle);
    }

    /**
     * VehicleTypeChangedEvent, which applySwitchResult posts on a market change, empties the layer
     * and clears the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvailableVehiclesCleared(VehicleTypeChangedEvent event) {
        if (vehicleLayer != null) vehicleLayer.clearVehicles();
        resetSelection();
    }

    /**
     * Sticky delivery replays the last list on subscription, and onMapLoaded replays it too. Each
     * delivery records analytics, replaces the layer's vehicles and, inside the current market,
     * selects the nearest vehicle.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAvailableVehiclesReplaced(AvailableVehiclesEvent event) {
        MassivAnalyticsManager.instance.track(TrackedEvent.AVAILABLE_VEHICLES).send(getContext());
        if (vehicleLayer != null) vehicleLayer.setVehicles(event.getVehicles());
        if (MarketExtKt.isCustomerInsideMarket(Lordedex.Companion.getInstance().getCurrentMarketIfAvailable()))
            showNearestVehicles(event.getVehicles());
    }

    /**
     * The fields are set before super.onCreate. Arguments are required, so creating the fragment
     * other than through newInstance throws, and a missing service list would make the HashSet
     * constructor throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initialized = false;
        lastRole = resolveRole();

        Bundle args = getArguments();
        Objects.requireNonNull(args, "Illegal Fragment instantiation: Fragment arguments not set");

        ArrayList<Service> serviceArray = args.getParcelableArrayList("com.toyotaconnected.share.Service");
        services = new HashSet<>(serviceArray);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView " + this.getClass().getSimpleName());

        View view = inflater.inflate(R.layout.fragment_carsharing_map, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A map fragment and MapSetup are created only when none exists. onDestroyView nulls
        // mapFragment, so every new view gets its own.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapSetup = new MapSetup(mapFragment, view, this);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.keep_child_fragment, 0, 0, 0);
            transaction.replace(R.id.layout_carsharing_map_container, mapFragment, null);
            transaction.commit();
        }

        return view;
    }

    /**
     * The presenters are dropped because they hold the old GoogleMap and vehicle layer. The market
     * markers and parking pins are cleared so the next map rebuilds them, and every service-region
     * subscription is disposed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vehicleSelectionMode = null;
        rentalMode = null;
        reservedMode = null;
        bookParkedMode = null;
        scheduledReservedMode = null;
        bookedDrivingMode = null;
        scheduledBookParkedMode = null;
        mapSetup.release();
        mapFragment = null;
        if (marketMarkers != null) {
            marketMarkers.clear();
            marketMarkers = null;
        }
        parkingPins.clear();
        disposeObservables(false);
    }

    /**
     * A Station with a description URL opens that document. Facilities, stations without a URL and
     * other markers go to showMarkerLocation.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() instanceof Facility) {
            showMarkerLocation(marker);
        } else if (marker.getTag() instanceof Station) {
            if (((Station) marker.getTag()).getDescriptionURL() != null)
                ((MainActivity) getContext()).openDocument(StringResources.resolveUrl(((Station) marker.getTag()).getDescriptionURL()));
            else
                showMarkerLocation(marker);
        } else {
            showMarkerLocation(marker);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        resetMapState();
    }

    /**
     * The selection is cleared and SelectionResetEvent posted before pausing, so a resumed map
     * starts with nothing selected.
     */
    @Override
    public void onPause() {
        resetMapState();

        if (mapFragment != null) mapFragment.onPause();
        super.onPause();
    }

    private void resetMapState() {
        resetSelection();
        EventBus.getDefault().post(new SelectionResetEvent());
    }

    private void resetSelection() {
        if (mapPresenter != null) mapPresenter.clearSelection();
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        resetMapState();
    }

    /**
     * The order matters: the map is refreshed, the scheduled rental is applied again, the
     * non-selection mode is re-entered for switchMode's side effects, and marker visibility is
     * applied. A login change then rebuilds the market pins, which onMarketsLoaded follows with
     * its own visibility update.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mapPresenter != null) refreshMap();

        if (mode == CarsharingFragment.RentalState.BOOKED_DRIVING && isScheduledRental)
            refreshRental();

        if (mode != null && mode != CarsharingFragment.RentalState.VEHICLE_SELECTION) selectModeState(mode);

        if(map != null) {
            updateMarkerVisibility(map.getCameraPosition().zoom);
        }

        if (map != null) {
            if (hasRoleChanged()) {
                lastRole = resolveRole();
                Lordedex.Companion.getInstance().getMarkets(errorHandler, (this::onMarketsLoaded));
            } else
                updateMarkerVisibility(map.getCameraPosition().zoom);
        }
    }

    @Override
    public void onStart() {
        // Lifecycle calls are forwarded to the child map fragment before the fragment's own.
        if (mapFragment != null) mapFragment.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        if (mapFragment != null) mapFragment.onStop();
        super.onStop();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleDataUpdatedEvent(VehicleUpdatedEvent event) {
        if (vehicleLayer != null) {
            vehicleLayer.updateVehicle(event.getVehicle());
        }
    }


    /**
     * Analytics are recorded only for taps on markers. The vehicle's marker name is used when
     * marker types are enabled and the vehicle has one, and the vehicle id otherwise. Selections
     * from every source are focused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleSelectedEvent(VehicleSelectedEvent event) {
        if (event.getSelection().getSource() == VehicleSelectedEvent.Selection.Source.MARKER) {
            Vehicle vehicle = event.getSelection().getVehicle();
            if (Lordedex.Companion.getInstance().getSettings().isVehicleMarkerTypeEnabled()) {
                VehicleMarkerUrl vehicleMarker = vehicle.getVehicleMarker();
                if (vehicleMarker != null) {
                    Analytics2.trackEventWithValue(this.getString(R.string.rental_map_vehicle_selected),
                            String.valueOf(vehicle.getId()),
                            vehicleMarker.getName());
                } else {
                    Analytics2.trackEventWithKey(this.getString(R.string.rental_map_vehicle_selected),
                            "button",
                            this.getString(R.string.vehicle_key),
                            String.valueOf(vehicle.getId()));
                }
            } else {
                Analytics2.trackEventWithKey(this.getString(R.string.rental_map_vehicle_selected),
                        "button",
                        this.getString(R.string.vehicle_key),
                        String.valueOf(vehicle.getId()));
            }
        }

        focusVehicle(event.getSelection().getVehicle());
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // A callback that arrives after the fragment was detached is ignored.
        if (!isAdded()) return;

        this.map = googleMap;
        googleMap.setPadding(mapBoundsPadding, mapBoundsPadding, mapBoundsPadding, mapBoundsPadding);

        // The layer and adapter are created before onMapLoaded, because setupMap builds the first
        // presenter with them.
        vehicleLayer = new VehicleLayerImpl(getContext(), googleMap);
        iconAdapter = new MapInfoWindowAdapter(getContext());

        googleMap.setOnMapLoadedCallback(() -> onMapLoaded());
    }

    /**
     * Needs vehicleLayer from onMapReady. The scheduled flag is taken from the rental before
     * selectModeState, so the matching presenter is chosen. For a scheduled rental in RESERVED,
     * BOOK_PARKED or BOOKED_DRIVING, the start station is fetched asynchronously and passed to the
     * presenter. setCurrentState comes last.
     */
    public void applyModeAndRental(CarsharingFragment.RentalState state, Rental rental) {
        onLeaveSelectionMode(state);
        Long startStationId = null;
        if (rental != null) {
            isScheduledRental = rental.isScheduledRental();
            startStationId = rental.getScheduledRentalRequestId();
        }

        final MapPresenter presenter = selectModeState(state);
        mode = state;
        vehicleLayer.setMode(state);

        if (presenter != null) {
            presenter.setRental(rental);
            if (isScheduledRental && startStationId != null && rental.getScheduledRental() != null &&
                    (state == CarsharingFragment.RentalState.RESERVED
                            || state == CarsharingFragment.RentalState.BOOK_PARKED
                            || state == CarsharingFragment.RentalState.BOOKED_DRIVING))
                Carsharing.Companion.getInstance().getStation(rental.getScheduledRental().getStartStationId(),
                        errorHandler,
                        (station) -> applyStationDetails(presenter, station)
                );
        }
        setCurrentState(presenter);

    }

    /**
     * ModeSwitcher gets the outgoing presenter, which may be null, together with the incoming one
     * before the field changes.
     */
    private void setCurrentState(MapPresenter presenter) {
        ModeSwitcher.replace(mapPresenter, presenter);
        mapPresenter = presenter;
    }

    /**
     * true also drops the disposed subscriptions from the list.
     */
    private void disposeObservables(boolean clearOldObservables) {
        for (Observable observable : observables) { observable.dispose(); }

        if(clearOldObservables)
            observables = new ArrayList<>();
    }

    /**
     * Outside selection mode, or with no presenter, this stops the presenter and reloads the
     * RentalMode route if that presenter exists. In selection mode it shows progress and starts a
     * nearest-market lookup that ends in onNearestMarketFound.
     */
    public void refreshMarketSelection() {
        if (mapPresenter == null || mode != CarsharingFragment.RentalState.VEHICLE_SELECTION) {
            stopPresenter();
            MapPresenter rentalPresenter = rentalMode;
            if (rentalPresenter != null) rentalPresenter.reloadRoute();
        } else {
            LatLng latLng = LocationUtil.INSTANCE.getLatLng();
            showProgress(R.string.loading_message);
            Lordedex.Companion.getInstance().getNearestMarketByPosition(
                    latLng, errorHandler,
                    (nearestMarket) -> onNearestMarketFound(latLng, nearestMarket)
            );
        }
    }

    /** The GPS button: the camera goes to the customer's location. */
    public void recenter() {
        if (mapPresenter != null) mapPresenter.moveTo(LocationUtil.INSTANCE.getLatLng());
    }

    public void setMarketListener(MarketListener marketListener) {
        this.marketListener = marketListener;
    }

    public void setReadyCallback(Function1<MapPresenter, Void> readyCallback) {
        this.readyCallback = readyCallback;
    }

    public void setSheetCallback(RentalSheetCallback sheetCallback) {
        this.sheetCallback = sheetCallback;
    }

    /**
     * Only setupMap reads this, so it must be set before the map loads.
     */
    public void setSelectedMarket(Market selectedMarket) {
        this.selectedMarket = selectedMarket;
    }

    public void setSelectionContainer(VehicleSelectionContainerView.VehiclesAvailableListener selectionContainer) {
        this.selectionContainer = selectionContainer;
    }

    /**
     * Called after a market switch and after every market data lookup that finds a current market.
     */
    interface MarketListener {
        void onCurrentMarketChanged(Market market);
    }
}
