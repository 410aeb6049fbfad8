/*
 * Lists trip activities in a RecyclerView, all as upcoming rows or all as past rows, depending on
 * the flag given at construction. onCreateViewHolder inflates the matching layout and gives the
 * holder the shared trip list, click listener, add-on flag and customer. onBindViewHolder casts
 * the holder to the same type and runs its bindDetails, which fills pickup location, vehicle
 * image, name and plate, optional add-on coverage, and a business title and logo. Dates take a
 * separate route through showTripDates, which looks up the trip's carsharing service and lets
 * formatDateRange write them in that service's time zone.
 */
package com.lordedex.massiv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lordedex.api.impl.responses.Customer;
import com.lordedex.api.impl.responses.Service;
import com.lordedex.api.impl.responses.TripActivity;
import com.lordedex.api.interfaces.Lordedex;
import com.toyotaconnected.share.R;

import app.config.DateFormatter;
import helpers.TripFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.annotation.Nullable;

import rides.RideUtils;
import app.dates.DateUtils;
import com.squareup.picasso.Picasso;
import kotlin.Unit;

/**
 * Used for trips
 */
public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the caller's list; holders keep a reference to this same instance
     * for their click handlers.
     */
    private List<TripActivity> trips = new ArrayList<>();
    /**
     * Set only in the constructor, it picks the layout, the holder type and the bind path;
     * creation and binding must agree or the cast in onBindViewHolder fails.
     */
    private boolean upcoming;
    /**
     * Captured by each holder when it is created, so setting it later does not reach holders that
     * already exist.
     */
    private TripClickListener tripListener;
    /**
     * When true, rows show the add-on section; when false, its visibility is left as the layout
     * defines it.
     */
    private final boolean showAddons;

    @Nullable
    private Customer customer;

    public TripsAdapter(List<TripActivity> trips, boolean upcoming, boolean showAddons,
                        @Nullable Customer customer) {
        // Copies the elements, so later changes to the caller's list do not affect the rows.
        this.trips.addAll(trips);
        this.upcoming = upcoming;
        this.showAddons = showAddons;
        this.customer = customer;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    /**
     * Remove old trips and add everything in new list
     * @param trips
     */
    public void replaceTrips(List<TripActivity> trips) {
        // Clears and refills the same list instance instead of assigning a new one, so the list
        // held by existing holders' click handlers sees the new trips.
        this.trips.clear();
        this.trips.addAll(trips);
        notifyDataSetChanged();
    }

    public void setTripListener(TripClickListener tripListener) {
        this.tripListener = tripListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created by onCreateViewHolder under the same flag, so the cast matches.
        if (upcoming) {
            UpcomingTripViewHolder.bind((UpcomingTripViewHolder)holder, trips.get(position));
        } else {
            PastTripsViewHolder.bind((PastTripsViewHolder)holder, trips.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (upcoming) {
            // Inflated with attachToRoot false so RecyclerView can attach the row itself, while
            // parent still supplies the layout parameters.
            final View upcomingView = layoutInflater.inflate(R.layout.upcoming_trip_view, parent, false);
            return new UpcomingTripViewHolder(upcomingView, trips, tripListener, showAddons, customer);
        } else {
            final View pastView = layoutInflater.inflate(R.layout.past_trip_view, parent, false);
            return new PastTripsViewHolder(pastView, trips, tripListener, showAddons, customer);
        }
    }   

    /**
     * Holds one upcoming-trip row: ButterKnife fills the annotated fields, and the add-on views
     * are found with findViewById.
     */
    static class UpcomingTripViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_upcoming_trips_start_end_date)
        TextView textViewStartEndTime;

        @BindView(R.id.tv_upcoming_trips_start_location)
        TextView textViewStartLocation;

        @BindView(R.id.tv_upcoming_trips_vehicle_image)
        ImageView imageViewVehicleImage;

        @BindView(R.id.tv_upcoming_trips_vehicle_name)
        TextView textViewVehicleName;

        @BindView(R.id.tv_upcoming_trips_vehicle_license_number)
        TextView textViewVehicleLicenseNumber;

        @BindView(R.id.img_vw_business_logo)
        ImageView imageViewBusinessLogo;

        @BindView(R.id.tv_reservation_text)
        TextView textViewReservationTitle;

        private final boolean showAddons;

        @Nullable
        private Customer customer;

        /**
         * Touched only when showAddons is true.
         */
        TextView addonTitle, addonNoCoverage;
        View addonInfoContainer;

        UpcomingTripViewHolder(View itemView, List<? extends TripActivity> trips, TripClickListener tripListener, boolean showAddons,
                               @Nullable Customer customer) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The lambda keeps the adapter's list and listener, and reports the holder's position
            // at click time rather than at bind time.
            itemView.setOnClickListener(v -> onItemClick(trips, tripListener, v));
            this.customer = customer;

            addonTitle = itemView.findViewById(R.id.tvAddonInfoTitle);
            addonNoCoverage = itemView.findViewById(R.id.tvAddonNoCoverage);
            addonInfoContainer = itemView.findViewById(R.id.addonInfoContainer);
            this.showAddons = showAddons;
        }

        private void bindDetails(TripActivity trip) {
            // The dates are written from the service lookup callback. If either date is null, the
            // view is cleared; if the lookup reports an error, the view keeps its previous text.
            setStartEndText(textViewStartEndTime, trip, itemView.getContext());
            // TripFormatter builds the pickup text from the trip and the two resource strings.
            final String formattedPickupLocation = TripFormatter.formatPickupLocation(trip,
                    itemView.getContext().getString(R.string.pickup_location_format),
                    itemView.getContext().getString(R.string.trips_pick_up_location));
            textViewStartLocation.setText(formattedPickupLocation);
            // Shows the car silhouette until the image loads, scaled to fit inside the view.
            Picasso.with(itemView.getContext())
                    .load(trip.getVehicleImageUrlString())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.car_silhouette))
                    .fit().centerInside()
                    .into(imageViewVehicleImage);
            textViewVehicleName.setText(trip.getVehicleName());
            textViewVehicleLicenseNumber.setText(trip.getVehicleLicensePlate());

            if (showAddons) {
                addonInfoContainer.setVisibility(View.VISIBLE);
                // Only the first add-on's name is shown; a null or empty add-on list shows the
                // no-coverage text instead.
                if (trip.getAddons() != null && !trip.getAddons().isEmpty()) {
                    final String addonDisplayName = trip.getAddons().get(0).getDisplayName();
                    addonTitle.setVisibility(View.VISIBLE);
                    addonNoCoverage.setVisibility(View.GONE);
                    addonTitle.setText(addonDisplayName);
                } else {
                    addonTitle.setVisibility(View.GONE);
                    addonNoCoverage.setVisibility(View.VISIBLE);
                }
            }

            // Starts from the generic reservation title on each bind; only a business trip whose
            // customer has a business entity replaces it.
            textViewReservationTitle.setText(itemView.getContext().getString(R.string.reservation_title));
            // The logo becomes visible only when a logo URL exists; a customer with no business
            // entity keeps the generic title.
            if (customer != null && RideUtils.isBusinessTrip(trip)) {
                if (customer.getBusinessEntity() != null) {
                    if (customer.getBusinessEntity().getLogoURL() != null) {
                        imageViewBusinessLogo.setVisibility(View.VISIBLE);
                        Picasso.with(itemView.getContext())
                                .load(customer.getBusinessEntity().getLogoURL())
                                .into(imageViewBusinessLogo);
                    }
                    textViewReservationTitle.setText(String.format(itemView.getContext().getString(R.string.b2b_business_reservation), customer.getBusinessEntity().getName()));
                }
            } else {
                imageViewBusinessLogo.setVisibility(View.GONE);
            }
        }

        /**
         * Passes the full list with the row's adapter position; nothing is reported when the list
         * is null.
         */
        private void onItemClick(List trips, TripClickListener tripListener, View view) {
            if (trips != null) {
                tripListener.onTripSelected(trips, getAdapterPosition());
            }
        }

        static void bind(UpcomingTripViewHolder holder, TripActivity trip) {
            holder.bindDetails(trip);
        }

    }

    /**
     * Holds one past-trip row, bound like an upcoming row but with the past-trip ids and a title
     * restored from the layout.
     */
    static class PastTripsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_past_trips_start_end_date)
        TextView textViewStartEndTime;

        @BindView(R.id.tv_past_trips_start_location)
        TextView textViewStartLocation;

        @BindView(R.id.tv_past_trips_vehicle_image)
        ImageView imageViewVehicleImage;

        @BindView(R.id.tv_past_trips_vehicle_name)
        TextView textViewVehicleName;

        @BindView(R.id.tv_past_trips_vehicle_license_number)
        TextView textViewVehicleLicenseNumber;

        @BindView(R.id.img_vw_business_logo_past)
        ImageView imageViewBusinessLogo;

        @BindView(R.id.TripDetailsListTitle)
        TextView textViewReservationTitle;

        private final boolean showAddons;
        @Nullable
        private Customer customer;
        private final CharSequence defaultReservationTitle;
        TextView addonTitle, addonNoCoverage;
        View addonInfoContainer;

        PastTripsViewHolder(View view, List<? extends TripActivity> trips, TripClickListener tripListener,
                            boolean showAddons, @Nullable Customer customer) {
            super(view);
            ButterKnife.bind(this, view);
            // Must follow ButterKnife.bind, which sets textViewReservationTitle; it keeps the
            // layout's own title text for later resets.
            defaultReservationTitle = textViewReservationTitle.getText();

            // As in the upcoming holder, the position is read when the row is clicked.
            itemView.setOnClickListener(v -> onItemClick(trips, tripListener, v));
            this.customer = customer;
            addonTitle = itemView.findViewById(R.id.tvAddonInfoTitle);
            addonNoCoverage = itemView.findViewById(R.id.tvAddonNoCoverage);
            addonInfoContainer = itemView.findViewById(R.id.addonInfoContainer);
            this.showAddons = showAddons;
        }

        private void bindDetails(TripActivity trip) {
            setStartEndText(textViewStartEndTime, trip, itemView.getContext());
            String formattedPickupLocation = TripFormatter.formatPickupLocation(trip,
                    itemView.getContext().getString(R.string.pickup_location_format),
                    itemView.getContext().getString(R.string.trips_pick_up_location));
            textViewStartLocation.setText(formattedPickupLocation);
            Picasso.with(itemView.getContext())
                    .load(trip.getVehicleImageUrlString())
                    .placeholder(ContextCompat.getDrawable(itemView.getContext(), R.drawable.car_silhouette))
                    .fit().centerInside()
                    .into(imageViewVehicleImage);
            textViewVehicleName.setText(trip.getVehicleName());
            textViewVehicleLicenseNumber.setText(trip.getVehicleLicensePlate());

            if (showAddons) {
                addonInfoContainer.setVisibility(View.VISIBLE);
                // With showAddons set, a trip with add-ons names its first one; otherwise the
                // no-coverage text shows.
                if (trip.getAddons() != null && !trip.getAddons().isEmpty()) {
                    final String addonDisplayName = trip.getAddons().get(0).getDisplayName();
                    addonTitle.setVisibility(View.VISIBLE);
                    addonNoCoverage.setVisibility(View.GONE);
                    addonTitle.setText(addonDisplayName);
                } else {
                    addonTitle.setVisibility(View.GONE);
                    addonNoCoverage.setVisibility(View.VISIBLE);
                }
            }

            // The title is reset to the layout text on every bind, since an earlier business trip
            // may have replaced it.
            textViewReservationTitle.setText(defaultReservationTitle);
            // A business trip whose customer has a business entity gets the formatted business
            // title; the logo shows only when a logo URL exists.
            if (customer != null && RideUtils.isBusinessTrip(trip)) {
                if (customer.getBusinessEntity() != null) {
                    if (customer.getBusinessEntity().getLogoURL() != null) {
                        imageViewBusinessLogo.setVisibility(View.VISIBLE);
                        Picasso.with(itemView.getContext())
                                .load(customer.getBusinessEntity().getLogoURL())
                                .into(imageViewBusinessLogo);
                    }
                    textViewReservationTitle.setText(String.format(itemView.getContext().getString(R.string.b2b_business_reservation), customer.getBusinessEntity().getName()));
                }
            } else {
                imageViewBusinessLogo.setVisibility(View.GONE);
            }
        }

        /**
         * Reports the row's current adapter position with the shared list, skipping a null list.
         */
        private void onItemClick(List trips, TripClickListener tripListener, View view) {
            if (trips != null) {
                tripListener.onTripSelected(trips, getAdapterPosition());
            }
        }

        static void bind(PastTripsViewHolder holder, TripActivity trip) {
            holder.bindDetails(trip);
        }
    }

    /**
     * Both dates are required; otherwise the text is cleared. The trip's service id selects the
     * time zone used for display.
     */
    @SuppressLint("StringFormatInvalid")
    private static void showTripDates(TextView textView, TripActivity trip, Context context) {

        if (trip.getStartsOnDate() != null && trip.getEndsOnDate() != null) {

            final Date startDate = trip.getStartsOnDate();
            final Date endDate = trip.getEndsOnDate();
            // ignoreError handles failures; a found service is passed with the captured dates to
            // formatDateRange.
            Lordedex.Companion.getInstance().getCarsharingService(trip.getServiceId(),
                    TripsAdapter::ignoreError,
                    service -> formatDateRange(startDate, context, endDate, textView, service));
        } else {
            // Clearing matters for recycled rows, which would otherwise keep another trip's dates.
            textView.setText("");
        }
    }

    /**
     * Converts each date to the service's time zone and formats date and time separately. It then
     * fills start date, start time, end date and end time, in that order, into
     * start_end_date_format. A null service leaves the text unchanged. Returns null as the Unit
     * value the Kotlin callback type needs.
     */
    private static Unit formatDateRange(Date startDate, Context context, Date endDate, TextView textView, Service service) {
        if (service != null) {
            final String startingDate =
                    DateFormatter.formatDate(DateUtils.convertToZone(startDate, service.getTimeZone()), false);
            final String startingTime = DateFormatter.formatTime(context, DateUtils.convertToZone(startDate, service.getTimeZone()));
            final String endingDate =
                    DateFormatter.formatDate(DateUtils.convertToZone(endDate, service.getTimeZone()), false);
            final String endingTime = DateFormatter.formatTime(context, DateUtils.convertToZone(endDate, service.getTimeZone()));
            final String startEndDateTimeText = String.format(context.getResources().getString(R.string.start_end_date_format),
                    startingDate, startingTime, endingDate, endingTime);
            textView.setText(startEndDateTimeText);
        }
        return null;
    }

    /**
     * Discards the error and returns null as the Unit result.
     */
    private static Unit ignoreError(com.lordedex.api.interfaces.Error e) {
        return null;
    }

    /**
     * Entry point used by both holders; it only delegates to showTripDates.
     */
    static void setStartEndText(TextView textView, TripActivity trip, Context context) {
        showTripDates(textView, trip, context);
    }
}
