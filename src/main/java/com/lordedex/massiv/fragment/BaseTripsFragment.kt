package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.BaseTripsBinding
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.massiv.adapter.TripClickListener
import com.lordedex.massiv.adapter.TripsAdapter
import com.malinskiy.superrecyclerview.OnMoreListener
import com.toyotaconnected.share.R

/**
 * A list of trips, loaded page by page as it is scrolled, with a message when there are none.
 * Subclasses say which trips to load, how a row is built and what a tap opens.
 */
abstract class BaseTripsFragment : BaseFragment(), TripClickListener {

    private lateinit var binding: BaseTripsBinding
    private var adapter: TripsAdapter? = null
    private var loader: TripLoader? = null

    abstract fun loadTrips(onComplete: (List<TripActivity>?) -> Unit)

    abstract fun createAdapter(trips: List<TripActivity>?): TripsAdapter

    abstract fun emptyMessage(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BaseTripsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tripsList.setLayoutManager(LinearLayoutManager(context))
        binding.emptyTripsText.text = emptyMessage()
        loadTrips { trips -> showTrips(trips) }
    }

    override fun onDestroyView() {
        loader?.dispose()
        loader = null
        adapter = null
        super.onDestroyView()
    }

    /** The loader of this list; each load replaces the one before. */
    protected fun tripLoader(): TripLoader = TripLoader().also {
        loader?.dispose()
        loader = it
    }

    private fun showTrips(trips: List<TripActivity>?) {
        if (!isReady()) return
        binding.tripsList.hideMoreProgress()
        val current = adapter
        if (current == null) {
            adapter = createAdapter(trips).also { binding.tripsList.setAdapter(it) }
        } else {
            current.replaceTrips(trips ?: emptyList())
        }
        val empty = trips.isNullOrEmpty()
        binding.emptyTripsLayout.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyTripsText.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /**
     * Loads trips a page at a time: the first page at once, the next when the list asks for more.
     * Each answer hands on every trip loaded so far.
     */
    inner class TripLoader {
        private var pages: PaginatedObservable<TripActivity>? = null
        private val loaded = ArrayList<TripActivity>()

        /**
         * Pages of [limit] trips, the upcoming ones when [upcomingTripsLoaded], else the past ones;
         * [activeTripsLoaded] and [upcomingTripsLoaded] are handed to the SDK as whether cancelled
         * and in-progress rentals are reported too. The progress shows until the first page is in.
         */
        fun load(
            onComplete: (List<TripActivity>?) -> Unit,
            limit: Long,
            activeTripsLoaded: Boolean,
            upcomingTripsLoaded: Boolean
        ) {
            showProgress(R.string.loading)
            val sdk = Lordedex.getInstance()
            val trips = if (upcomingTripsLoaded) sdk::getUpcomingTripActivities else sdk::getPastTripActivities
            pages = trips(
                { error ->
                    binding.tripsList.hideMoreProgress()
                    onFailure(error)
                },
                limit, activeTripsLoaded, upcomingTripsLoaded
            ) { page ->
                hideProgress()
                loaded.addAll(page)
                onComplete(ArrayList(loaded))
            }
            binding.tripsList.setupMoreListener(OnMoreListener { _, _, _ ->
                val observable = pages
                if (observable != null && observable.hasNext) observable.next() else binding.tripsList.hideMoreProgress()
            }, MORE_THRESHOLD)
        }

        fun dispose() {
            pages?.dispose()
        }
    }

    companion object {
        /** The next page is asked for when this few rows are left below the last one shown. */
        private const val MORE_THRESHOLD = 5
    }
}
