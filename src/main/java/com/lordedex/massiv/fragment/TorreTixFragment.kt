/*
 * Builds the damage report from TorreTixViewModel's state stream. It loads the condition options
 * and the current address, shows locations as headings and their parts as buttons, and collects
 * one incident per part chosen. Two flags filter the stream: awaitingIncident accepts one
 * IncidentSelectedState after a part was tapped, and submitted makes the next OptionsLoadedState
 * close the screen. finish pops the back stack and then runs the caller's callback once.
 */
package com.lordedex.massiv.fragment

import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.factory.LocationViewModelFactory
import app.torretix.TorreTixViewModel
import app.torretix.TorreTixViewModel.TorreTixState
import com.lordedex.massiv.model.VehicleIncidentUiModel
import com.toyotaconnected.share.R
import java.util.Date
import java.util.Locale

/**
 * The damage report: the vehicle's locations and their parts; a part opens DamageDetailBottomSheet
 * for the damage's type and size. The chosen damages are sent in one report with the address and a
 * description, then the screen closes and runs the caller's callback (which the skip button runs
 * too).
 */
class TorreTixFragment : BaseFragment() {

    private lateinit var viewModel: TorreTixViewModel
    /**
     * The caller's next step. finish clears it before invoking, so it runs at most once.
     */
    private var uploadCallback: ((View) -> Void)? = null
    /**
     * Incidents in the order they were chosen. Their count is shown on screen and enables the
     * submit button.
     */
    private val incidents = ArrayList<VehicleIncidentUiModel>()
    private var address: String? = null
    /**
     * Set when a part opens the detail sheet and cleared when its incident arrives; an
     * IncidentSelectedState seen at any other time is ignored.
     */
    private var awaitingIncident = false
    private var submitted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_torre_tix, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Taken from the activity, so the view model outlives this fragment's view. The geocoder
        // uses the device locale for the address lookup.
        viewModel = ViewModelProvider(activity, LocationViewModelFactory(activity.application, geocoder = Geocoder(activity, Locale.getDefault())))
            .get(TorreTixViewModel::class.java)
        view.findViewById<Button>(R.id.damage_report_submit).setOnClickListener { submit() }
        view.findViewById<Button>(R.id.damage_report_skip).setOnClickListener { finish(it) }
        viewModel.getState().observe(viewLifecycleOwner) { onState(it) }
        viewModel.loadVehicleConditionOptions(uploadCallback)
        viewModel.loadCurrentAddress()
        // With no incidents yet, this shows a count of zero and disables submit.
        updateCount()
    }

    private fun onState(state: TorreTixState) {
        // Each listed state maps to one screen change; unlisted states do nothing.
        when (state) {
            is TorreTixState.ReservationMessageState -> showLoading(state.messageResId)
            is TorreTixState.LoadingState -> hideLoading()
            is TorreTixState.ErrorState -> onFailure(state.error)
            is TorreTixState.VehicleConditionLoadedState -> showLocations(state)
            is TorreTixState.IncidentSelectedState -> if (awaitingIncident) {
                awaitingIncident = false
                // Duplicates are kept: choosing the same part twice gives two incidents.
                incidents.add(state.vehicleIncidentUiModel)
                updateCount()
            }
            is TorreTixState.AddressState -> address = state.address
            is TorreTixState.OptionsLoadedState -> if (submitted) finish(requireView())
            else -> Unit
        }
    }

    private fun showLocations(state: TorreTixState.VehicleConditionLoadedState) {
        hideLoading()
        val list = requireView().findViewById<LinearLayout>(R.id.damage_report_locations)
        // Clearing first stops a second VehicleConditionLoadedState from appending another copy of
        // the list.
        list.removeAllViews()
        state.vehicleConditionUiModel.vehicleConditionLocationUiModelList.forEach { location ->
            list.addView(TextView(context).apply { text = location.name; textSize = 16f })
            // A location whose part list is null shows only its heading.
            location.vehicleConditionSubLocationUiModelList.orEmpty().forEach { part ->
                list.addView(Button(context).apply {
                    text = part.name
                    setOnClickListener {
                        // Set before the sheet opens, so the incident it produces is accepted.
                        awaitingIncident = true
                        // The detail sheet gets the part, the location's id and name, and null as
                        // its third argument.
                        DamageDetailBottomSheet.newInstance(part, location.id, null, location.name)
                            .show(parentFragmentManager, DamageDetailBottomSheet::class.java.simpleName)
                    }
                })
            }
        }
    }

    private fun updateCount() {
        // Returns quietly when the fragment has no view.
        val view = view ?: return
        view.findViewById<TextView>(R.id.damage_report_count).text = getString(R.string.damage_report_count, incidents.size)
        view.findViewById<Button>(R.id.damage_report_submit).isEnabled = incidents.isNotEmpty()
    }

    private fun submit() {
        // Once set, the next OptionsLoadedState closes the screen; before a submit, that state is
        // ignored.
        submitted = true
        val description = requireView().findViewById<EditText>(R.id.damage_report_description).text.toString()
        // The address may still be null if no AddressState has arrived; the report is stamped with
        // the current time.
        viewModel.submitReport(incidents, address, Date(), description, true, uploadCallback)
    }

    /** Back to the home screen, then the caller's step after the report. */
    private fun finish(view: View) {
        val callback = uploadCallback
        // Clearing before invoking means a second finish, such as skip after a submit, still pops
        // the back stack but does not run the callback again.
        uploadCallback = null
        parentFragmentManager.popBackStack()
        callback?.invoke(view)
    }

    companion object {
        @JvmField
        val TAG: String = TorreTixFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uploadCallback: ((View) -> Void)?) = TorreTixFragment().apply { this.uploadCallback = uploadCallback }
    }
}
