/*
 * Shows past trips by filling in the hooks of BaseTripsFragment. It asks the trip loader with 25
 * and with both the active and upcoming flags false, and builds a TripsAdapter that reports
 * selections back to this fragment. A selection opens TripDetailFragment in the content frame and
 * records an analytics event.
 */
package com.lordedex.massiv.fragment

import app.config.Analytics2
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.adapter.TripsAdapter
import com.toyotaconnected.share.R

class PastTripsFragment : BaseTripsFragment() {

    override fun loadTrips(onComplete: (List<TripActivity>?) -> Unit) {
        // Load Trips
        tripLoader().load(onComplete, 25, activeTripsLoaded = false, upcomingTripsLoaded = false)
    }

    override fun onTripSelected(trips: List<TripActivity>, position: Int) {
        // position must be a valid index into trips, or this throws.
        val fragment = TripDetailFragment.newInstance(trips[position])

        // The cast keeps null, so with no context the fragment replacement is skipped, but the
        // analytics event below is still tracked.
        val ctx = context as BaseActivity?

        ctx?.replaceFragment(R.id.content_frame, fragment, TripDetailFragment::class.java.simpleName, true)

        Analytics2.trackEvent(getString(R.string.trips_past_expand_clicked), "button")
    }

    override fun createAdapter(trips: List<TripActivity>?): TripsAdapter {
        // A null trip list becomes an empty list, so the adapter never receives null.
        val adapter = TripsAdapter(
            trips ?: emptyList(),
            false,
            Lordedex.getInstance().settings.insuranceAddonsEnabled,
            Lordedex.getInstance().getLoggedInCustomer()
        )

        // Registers this fragment so that adapter clicks arrive in onTripSelected.
        adapter.setTripListener(this)

        return adapter
    }

    override fun emptyMessage(): String {
        return getString(R.string.past_trip_no_past_trips)
    }

    companion object {
        @JvmStatic
        fun create(): PastTripsFragment {
            return PastTripsFragment()
        }

        private val TAG: String = PastTripsFragment::class.java.simpleName
    }
}
