package app.availability;

import android.content.Context;
import android.os.Handler;

import com.lordedex.api.impl.responses.Rental;
import com.lordedex.api.impl.responses.RentalDetail;
import com.lordedex.api.interfaces.Observable;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.api.interfaces.models.AnalyticsEvent;

import app.config.Logger;
import app.config.ApplicationHelper;

import java.util.HashMap;
import java.util.Map;

import events.StateChangeEvent;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;

/**
 * Manages rental_requests state to keep track of user journey through the state.
 * It will fetch updates from the endpoint and update state accordingly.
 */
public class RentalStateManager {

    private Context context;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so init must run on a looper
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable stateUpdateTask = new Runnable() {
        @Override
        public void run() {
            checkState();
        }
    };

    /**
     * Instance, of course.
     */
    private static RentalStateManager instance;

    /**
     * Rental we are currently watching.
     */
    private Rental rental;

    /**
     * State which is observed.
     */
    private RentalState state;

    private Observable rentalObservable;

    private RentalStateManager(Context context) {
        // Keeps the application context so the singleton does not hold onto an activity.
        this.context = context.getApplicationContext();
    }

    private void fetchRentalDetails() {
        Lordedex.Companion.getInstance().getRentalDetails(this::onRentalDetailsError, this::onRentalDetailsLoaded);
    }

    /**
     * Returns null until init has been called.
     */
    public static RentalStateManager getInstance() {
        return instance;
    }

    private long getLastKnownRatedRentalId() {
        // todo: come up with better plac to keep this value
        return ApplicationHelper.getInstance(context).getLong("lastKnownRatedRentalID");
    }

    public static void init(Context context) {
        // Only the first init creates the instance; later contexts are ignored.
        if (instance == null) {
            instance = new RentalStateManager(context);
        }
    }

    private static Unit ignoreError(com.lordedex.api.interfaces.Error error) {
        return null;
    }

    private Unit onRentalDetailsError(com.lordedex.api.interfaces.Error error) {
        transitionTo(RentalState.FREE);
        return null;
    }

    /**
     * A rental with no rating goes to RATE_RENTAL. A rated one records its id so updateState stops
     * fetching details for it.
     */
    private Unit onRentalDetailsLoaded(RentalDetail rentalDetail) {
        // todo: most probably incorrect logic?
        if (rentalDetail == null) {
            transitionTo(RentalState.FREE);
        } else {
            if (rentalDetail.getRating() == null) {
                transitionTo(RentalState.RATE_RENTAL);
            } else {
                setLastKnownRatedRentalId(rentalDetail.getId());
                transitionTo(RentalState.FREE);
            }
        }
        return null;
    }

    private Unit onRentalUpdate(final Rental rental) {
        setRental(rental);
        return null;
    }

    private void setRental(Rental rental) {
        this.rental = rental;
        scheduleStateUpdate();
    }

    private void scheduleStateUpdate() {
        // Debounce: removing the pending task first means a burst of updates within 400 ms leads
        // to only one state check.
        handler.removeCallbacks(stateUpdateTask);
        handler.postDelayed(stateUpdateTask, 400);
    }

    private void updateState() {
        if (rental == null) {
            if (state != RentalState.FREE) {
                transitionTo(RentalState.FREE);
            }
        } else {
            if (rental.isReserved() || rental.isBooked()) {
                if (state != RentalState.IN_RENTAL) {
                    transitionTo(RentalState.IN_RENTAL);
                }
            } else {
                // Only a completed, uncancelled rental newer than the last rated id is offered for
                // rating.
                if (rental.isCompleted() && rental.getCancellationReason() == null && rental.getId() > getLastKnownRatedRentalId()) {
                    // Skips the details fetch when the rating state is already shown, so repeated
                    // updates don't refetch.
                    if (state != RentalState.RATE_RENTAL) {
                        fetchRentalDetails();
                    }
                } else {
                    // Anything else is dropped so later checks treat the user as free.
                    rental = null;
                    if (state != RentalState.FREE) {
                        transitionTo(RentalState.FREE);
                    }
                }
            }
        }
    }

    private void setLastKnownRatedRentalId(long id) {
        ApplicationHelper.getInstance(context).putLong("lastKnownRatedRentalID", id);
    }

    private void setState(RentalState state) {
        Logger.log("setting state " + state);
        this.state = state;
    }

    private void checkState() {
        if (rental == null && state != RentalState.FREE) {
            transitionTo(RentalState.FREE);
        } else {
            updateState();
        }
    }

    private void transitionTo(RentalState state) {
        // State is set before the event is posted, so subscribers calling getState see the new
        // value.
        setState(state);

        Map<String, String> props = new HashMap<>();
        props.put("state", state.name());

        Lordedex instance = Lordedex.Companion.getInstance();
        // rental_id comes from the library's current rental, not from the watched field, and is
        // left out when there is none.
        Rental currentRental = instance.getRental();//either rental or null
        if (currentRental != null) {
            props.put("rental_id", String.valueOf(currentRental.getId()));
        }
        instance.sendAnalyticsEvent(AnalyticsEvent.CUSTOMER_STATE_CHANGE, props);

        EventBus.getDefault().post(new StateChangeEvent(state));
    }

    public Rental getRental2() {
        return rental;
    }

    /**
     * @return null if not observing state yet.
     */
    public RentalState getState() {
        return state;
    }

    /**
     * During rental, user can create new rental_requests, to secure next vehicle.
     */
    public void startNewReservation() {
        final Rental rental = Lordedex.Companion.getInstance().getRental();
        if (rental != null) {
            // Set directly, with no analytics or event. The scheduled check then moves to
            // IN_RENTAL if the rental is reserved or booked, because the state differs.
            state = RentalState.IN_RENTAL_WITH_NEW_RESERVATION;
            setRental(rental);
        }
    }

    public void observeRental2() {
        // Subscribes once; further calls do nothing until stopObserving clears the observable.
        // Errors from the subscription are ignored.
        if (this.rentalObservable == null) {
            this.rentalObservable = Lordedex.Companion.getInstance().observeRental(RentalStateManager::ignoreError, this::onRentalUpdate);
        }
    }

    public void onRentalRated(long rentalId) {
        // The id is stored before the check, so a later update for the same rental does not lead
        // back to rating.
        setLastKnownRatedRentalId(rentalId);

        rental = null;
        checkState();
    }

    public void stopObserving() {
        // A null state makes the next check emit a transition even to FREE.
        this.state = null;
        handler.removeCallbacks(stateUpdateTask);
        if (rentalObservable != null) {
            rentalObservable.dispose();
            rentalObservable = null;
        }
    }

    /**
     * Identifies different possible states in which user can be.
     */
    public enum RentalState {
        /**
         * User does not have any active rental_requests (and is not currently on a trip)
         */
        FREE,

        IN_RENTAL,

        /**
         * User has a rental_requests and will be able to get into trip
         */
        IN_TRIP,

        /**
         * User has completed or stopped trip. He needs to be informed about possibility to rate trip.
         */
        RATE_TRIP,

        /**
         * User has completed or stopped rental_requests and needs to be informed about possibility to rate rental_requests.
         */
        RATE_RENTAL,

        /**
         * Rental was cancelled and it needs to be dismissed
         */
        RENTAL_CANCELLED,

        /**
         * Trip was not unlocked, was just completed or was manually stopped
         */
        TRIP_CANCELLED,

        /**
         * Trip was not unlocked and driver did not Unlock it
         */
        TRIP_NO_SHOW,

        TRIP_NO_DRIVERS,

        /**
         * User is currently in rental and new rental_requests was just added.
         */
        IN_RENTAL_WITH_NEW_RESERVATION,
    }
}
