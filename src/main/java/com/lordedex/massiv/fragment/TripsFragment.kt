/*
 * Puts the upcoming and past trip lists as child pages of a ViewPager with titled tabs. It also
 * wires a button that asks MainActivityHelper to show the scheduled market.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.binding.TripsBinding
import app.config.MainActivityHelper
import com.toyotaconnected.share.R

/** The customer's trips: the upcoming and the past ones on a tab each, and a button to plan a trip. */
class TripsFragment : BaseFragment() {

    private lateinit var binding: TripsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TripsBinding.bind(inflater.inflate(R.layout.fragment_trips, container, false))
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager ties the pages to this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
        binding.viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            // getCount limits positions to 0 and 1: position 0 is upcoming, and any other position
            // is past.
            override fun getItem(position: Int): Fragment =
                if (position == 0) UpcomingTripsFragment.create() else PastTripsFragment.create()

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.trips_tab_upcoming else R.string.trips_tab_past)
        }
        // The tabs take their titles from getPageTitle, so the adapter has to be set before this
        // call.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.planATripButton.setOnClickListener { MainActivityHelper.forActivity(activity).showScheduledMarket() }
    }

    companion object {
        @JvmStatic
        fun create(): TripsFragment {
            return TripsFragment()
        }
    }
}
