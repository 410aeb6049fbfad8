/*
 * Renders a mixed list in which VehicleType entries become header rows and every other entry
 * becomes a station row, chosen per position by runtime type. One station at a time is selected.
 * It is stored in selectedStation and matched against rows by station id plus vehicleTypeId. Every
 * change to the selection or to the items is followed by a full notifyDataSetChanged posted
 * through runOnUiThread. StationHost receives station clicks, reserve-enabled changes and
 * calendar-launcher clicks. setDateRange should come before binding, because station rows run
 * their availability checks and automatic first-row selection only once both dates are set.
 */
package com.lordedex.massiv.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeDetail
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.FeatureFlags
import app.config.VehicleRangeFormatter
import app.binding.SrAvailableStationViewBinding
import app.binding.SrVehicleTypeBinding
import org.joda.time.DateTime
import sd.StationHost
import base.BaseModel
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

internal class VehicleStationAdapter(
    private var items: ArrayList<BaseModel>,
    private val stationSelectedListener: StationHost,
    var multiSelectEnabled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by every station-row bind. A row's checkbox is on only when both its id and its
     * vehicleTypeDetailUIModel vehicleTypeId match this station, so a station listed under two
     * types checks only one row.
     */
    var selectedStation: Station? = null
    private var startDate: DateTime? = null
    private var endDate: DateTime? = null

    /**
     * selectStation may already post a refresh. A station with an estimate therefore triggers two
     * notifyDataSetChanged calls, and one without an estimate triggers one.
     */
    private var onStationClick: (Station) -> Unit = { station ->
        selectStation(station)
        runOnUiThread {
            notifyDataSetChanged()
        }
    }

    private var onVehicleTypeCalendarClick: (VehicleTypeDetail, Station) -> Unit = { detail, station ->
        stationSelectedListener.onVehicleTypeTimelineClicked(detail, station)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a VehicleType is typed as a station row, but StationViewHolder
        // fills a row only when its item is a Station.
        return if (items[position] is VehicleType) {
            VEHICLE_TYPE_VIEW
        } else {
            STATION_VIEW
        }
    }

    /**
     * Only a Station with a non-empty estimateDisplay becomes selected, enables reserve and
     * returns true. A Station without one is handed to onStationClicked and stays unselected. Any
     * other model returns false with no effect.
     */
    fun selectStation(srSearchCriteria: BaseModel): Boolean {
        if (srSearchCriteria is Station) {
            if (srSearchCriteria.estimateDisplay.isNullOrEmpty()) {
                stationSelectedListener.onStationClicked(srSearchCriteria)
            } else {
                stationSelectedListener.setReserveEnabled(true)
                selectedStation = srSearchCriteria
                runOnUiThread {
                    notifyDataSetChanged()
                }
                return true
            }
        }
        return false
    }

    /** New rows, with [selected] as the chosen station. */
    fun updateData(list: ArrayList<BaseModel>, selected: Station?) {
        // The selection is set before updateItems, so the refresh it posts binds against the new
        // selection.
        selectedStation = selected
        updateItems(list)
    }

    fun updateItems(list: ArrayList<BaseModel>) {
        // The given list object is kept rather than copied, so later changes the caller makes to
        // it show up on the next bind.
        items = list
        runOnUiThread {
            notifyDataSetChanged()
        }
    }

    fun applyPrice(price: Price, selectedStation: Station) {
        // Finds the first Station row that matches the given one by id and vehicleTypeId, then
        // writes the price into it. When no row matches, the null-safe calls skip the writes, but
        // the selection below is still replaced.
        items.filterIsInstance<Station>().firstOrNull { s ->
            s.id == selectedStation.id &&
                    s.vehicleTypeDetailUIModel?.vehicleTypeId == selectedStation.vehicleTypeDetailUIModel?.vehicleTypeId
        }.apply {
            this?.estimateDisplay = price.amountDisplay
            this?.estimateType = price.type
            this?.isAddonAvailable = price.isAddOnsAvailable
        }

        this.selectedStation = selectedStation
        runOnUiThread {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on getItemViewType giving the same answer here as it did when
        // onCreateViewHolder built this holder.
        if (getItemViewType(position) == VEHICLE_TYPE_VIEW) {
            (holder as VehicleTypeViewHolder).bind(position)
        } else {
            (holder as StationViewHolder).bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VEHICLE_TYPE_VIEW) {
            VehicleTypeViewHolder(SrVehicleTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            StationViewHolder(
                SrAvailableStationViewBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                onStationClick,
                onVehicleTypeCalendarClick
            )
        }
    }

    private inner class StationViewHolder(
        binding: SrAvailableStationViewBinding,
        private val onStationSelected: (Station) -> Unit,
        private val onCalendarLauncherClicked: (VehicleTypeDetail, Station) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        private val distanceText: TextView = binding.textviewDistance
        private val addressText: TextView = binding.textviewStationNameAddress
        private val checkBox: CheckBox = binding.checkBoxVehicleStationType
        private val estimateText: TextView = binding.textviewEstimate
        private val estimateLabel: TextView = binding.textviewEstimateLabel
        private val parentView: ConstraintLayout = binding.container

        private fun setEnabledState(enabled: Boolean) {
            parentView.isEnabled = enabled
            distanceText.isEnabled = enabled
            addressText.isEnabled = enabled
        }

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val item = items[position]
            if (item is Station) {
                val distance: Double = item.distance.let { if (it.isNullOrEmpty()) 0.0 else it.toDouble() }
                // In the G2 build, a zero distance hides the label. Other builds always show it,
                // formatted from 0.0 when the distance is absent.
                if (AppConfig.isG2App) {
                    if (distance > 0.0) {
                        distanceText.visibility = View.VISIBLE
                        distanceText.text = VehicleRangeFormatter.formatDistance(itemView.context, distance)
                    } else {
                        distanceText.visibility = View.GONE
                    }
                } else {
                    distanceText.visibility = View.VISIBLE
                    distanceText.text = VehicleRangeFormatter.formatDistance(itemView.context, distance)
                }
                addressText.text = item.name + ": " + item.location.formattedAddress
                // The estimate shows only when the flag is on and the station already carries an
                // estimateDisplay, such as one written by applyPrice.
                if (FeatureFlags.isEstimateEnabled()) {
                    if (!item.estimateDisplay.isNullOrEmpty()) {
                        estimateText.text = ": " + item.estimateDisplay
                        estimateText.visibility = View.VISIBLE
                        estimateLabel.visibility = View.VISIBLE
                    } else {
                        estimateText.visibility = View.GONE
                        estimateLabel.visibility = View.GONE
                    }
                } else {
                    estimateText.visibility = View.GONE
                    estimateLabel.visibility = View.GONE
                }
                checkBox.isChecked =
                    selectedStation?.id == item.id && selectedStation?.vehicleTypeDetailUIModel?.vehicleTypeId == item.vehicleTypeDetailUIModel?.vehicleTypeId
                parentView.setOnClickListener { onStationSelected.invoke(item) }

                // Recycled rows are reset to the plain, enabled state first, because the returns
                // below can exit before either branch sets these views.
                itemView.findViewById<TextView>(R.id.no_match_text).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.calendar_view_launcher).visibility = View.GONE
                setEnabledState(true)

                // Without both dates, this row's calendar views stay hidden, the row stays enabled
                // and no auto-selection runs.
                if (startDate == null || endDate == null) return

                val calendarViewEnabled = Lordedex.getInstance().settings.isCalendarViewEnabled
                val vehicleTypeDetail = item.vehicleTypeDetailUIModel ?: return
                val endDate = endDate ?: return
                val startDate = startDate ?: return

                // This branch needs the calendar setting on, a range shorter than the configured
                // days-in-advance, and the type marked unavailable. If that integer were 7, an end
                // 3 days after the start would qualify, but an end exactly 7 days after would not,
                // since isBefore is strict.
                if (calendarViewEnabled
                    && endDate.isBefore(
                        startDate.plusDays(
                            itemView.context.resources.getInteger(R.integer.calendar_view_days_in_advance)
                        )
                    )
                    && vehicleTypeDetail.isAvailable != null
                    && vehicleTypeDetail.isAvailable == false
                ) {
                    // Show "Reserve calendar View button"
                    itemView.findViewById<TextView>(R.id.no_match_text).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.calendar_view_launcher).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.calendar_view_launcher).setOnClickListener { view ->
                        if (view != null) {
                            view.isEnabled = false
                            // Disabling the launcher for half a second keeps a quick double tap
                            // from firing the timeline callback twice.
                            view.postDelayed({ view.isEnabled = true }, 500) // 500 milliseconds delay
                        }
                        onCalendarLauncherClicked.invoke(vehicleTypeDetail, item)
                    }

                    // Disables the container and its two text fields; the launcher keeps its own
                    // enabled state.
                    setEnabledState(false)

                    // Stop loading only for the first station / only station
                    if (selectedStation == null && ((multiSelectEnabled && position == 1) || position == 0)) {
                        stationSelectedListener.setReserveEnabled(false)
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.no_match_text).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.calendar_view_launcher).visibility = View.GONE

                    // Select only the first station / only station while nothing is selected
                    if (selectedStation == null && ((multiSelectEnabled && position == 1) || position == 0)) {
                        // Auto-selecting from inside bind posts another full refresh, and the
                        // check stops passing once selectedStation is set. A station without an
                        // estimate is instead passed to onStationClicked and selectedStation stays
                        // null, so that call repeats on every bind of the row.
                        selectStation(item)
                    }

                    setEnabledState(true)
                }
            }
        }
    }

    private inner class VehicleTypeViewHolder(binding: SrVehicleTypeBinding) : RecyclerView.ViewHolder(binding.root) {

        private val divider: View = binding.dividerView
        private val icon: ImageView = binding.ivVehicleType
        private val nameText: TextView = binding.tvVehicleTypeName

        fun bind(position: Int) {
            // Only the first row of the whole list hides its divider.
            divider.visibility = if (position == 0) View.GONE else View.VISIBLE
            if (items[position] is VehicleType) {
                val type = items[position] as VehicleType
                nameText.text = type.vehicleDisplayName
                // A non-empty imageUrlString is first loaded from Picasso's cache only, with a
                // network load as the fallback on error. A null or empty URL shows the silhouette
                // drawable instead.
                type.imageUrlString?.takeIf { it.isNotEmpty() }?.let { url ->
                    Picasso.with(itemView.context)
                        .load(url)
                        .fit()
                        .centerInside()
                        .placeholder(ContextCompat.getDrawable(itemView.context, R.drawable.car_silhouette)!!)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(icon, object : Callback {
                            override fun onSuccess() {}
                            override fun onError() {
                                // Retry without the offline-only network policy
                                Picasso.with(itemView.context).load(url)
                                    .fit()
                                    .centerInside()
                                    .placeholder(
                                        ContextCompat.getDrawable(
                                            itemView.context, R.drawable.car_silhouette
                                        )!!
                                    )
                                    .into(icon, object : Callback {
                                        override fun onSuccess() {}
                                        override fun onError() {}
                                    })
                            }
                        })
                } ?: Picasso.with(itemView.context)
                    .load(R.drawable.car_silhouette)
                    .fit()
                    .centerInside()
                    .into(icon)
            }
        }
    }

    /**
     * Stores the range without notifying, so rows pick it up only on their next bind.
     */
    fun setDateRange(startDate: DateTime?, endDate: DateTime?) {
        this.startDate = startDate
        this.endDate = endDate
    }

    companion object {
        /**
         * The two values only need to differ: getItemViewType and onCreateViewHolder both test for
         * VEHICLE_TYPE_VIEW.
         */
        private const val VEHICLE_TYPE_VIEW = 1
        private const val STATION_VIEW = 2
    }
}
