/*
 * Supplies BaseTripsFragment's hooks for upcoming reservations: which trips to load, which adapter
 * shows them, what a tap does and the text for an empty list.
 */
package com.lordedex.massiv.fragment

import app.config.MainActivityHelper
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.adapter.TripsAdapter
import com.toyotaconnected.share.R

/** The customer's upcoming reservations; a tap opens the reservation. */
class UpcomingTripsFragment : BaseTripsFragment() {

    override fun loadTrips(onComplete: (List<TripActivity>?) -> Unit) {
        // Asks the loader for 25 trips, with upcoming trips on and active trips off.
        tripLoader().load(onComplete, 25, activeTripsLoaded = false, upcomingTripsLoaded = true)
    }

    override fun onTripSelected(trips: List<TripActivity>, position: Int) {
        // The position indexes the same list that the tap came from.
        MainActivityHelper.forActivity(activity).showUpcomingTrip(trips[position])
    }

    override fun createAdapter(trips: List<TripActivity>?): TripsAdapter {
        // A null list is shown as empty. The adapter also gets true as its second argument, the
        // insurance add-on setting and the logged-in customer.
        val adapter = TripsAdapter(
            trips ?: emptyList(),
            true,
            Lordedex.getInstance().settings.insuranceAddonsEnabled,
            Lordedex.getInstance().getLoggedInCustomer()
        )

        // Registers this fragment as the adapter's trip listener.
        adapter.setTripListener(this)

        return adapter
    }

    override fun emptyMessage(): String {
        return getString(R.string.upcoming_trip_no_upcoming_trips)
    }

    companion object {
        @JvmStatic
        fun create(): UpcomingTripsFragment {
            return UpcomingTripsFragment()
        }
    }
}
