/*
 * Hosts the live rental view and drives it from a fragment-scoped AvailableVehiclesViewModel.
 * onViewCreated creates the view model, observes its events and maps each one to a view update,
 * the loading indicator, navigation or a call back into the view model. It then reads the vehicle
 * from the arguments, starts loadRental and wires the view in setupRentalView. The lock/unlock and
 * end-drive clicks check Bluetooth: when it is off they hand the action to callback, and when it
 * is on they show the Bluetooth banner dialog. onResume uses awaitingReturn and the parent
 * CarsharingFragment's flag to schedule a single delayed refresh.
 */
package com.lordedex.massiv.fragment

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.LiveRentalContainerBinding
import app.config.BleBannerState
import app.config.TorreTixNavigator
import app.config.FragmentTransactions
import app.torretix.AvailableVehiclesViewModel
import app.factory.AvailableVehiclesViewModelFactory
import app.ui.ViewHelper
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R

/**
 * Base for live rental screens. It binds the rental view to a fragment-scoped AvailableVehiclesViewModel and
 * routes its events to the UI.
 */
abstract class BaseRentalFragment : BaseFragment(), CarsharingFragment.RentalTimerListener {

    /**
     * Passed to the view in setupRentalView and called from the click handlers; while it is null,
     * those handler calls do nothing.
     */
    var callback: RentalSheetCallback? = null
    /**
     * Read only in onResume; when true and the parent is not locked, it triggers the parent flag
     * and a delayed refresh. Nothing in this class resets it.
     */
    var awaitingReturn: Boolean = false

    /**
     * Assigned in onCreateView, so any method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: LiveRentalContainerBinding
    /**
     * Assigned in onViewCreated; setupRentalView and onResume depend on it being set there first.
     */
    private lateinit var rentalViewModel: AvailableVehiclesViewModel
    /**
     * Null when there are no arguments or no VEHICLE_KEY entry; only this class can assign it.
     */
    var vehicle: Vehicle? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it to the container.
        binding = LiveRentalContainerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = AvailableVehiclesViewModelFactory()
        // Scoped to this fragment's ViewModelStore, so a re-created view gets the existing
        // instance and the factory only builds the first one.
        rentalViewModel = ViewModelProvider(this, factory).get(AvailableVehiclesViewModel::class.java)

        // Bound to viewLifecycleOwner so events stop once the view is destroyed and never reach a
        // binding from an old view.
        rentalViewModel.events().observe(viewLifecycleOwner) { event ->
            when(event) {
                is AvailableVehiclesViewModel.Event.ReturnDetailsLoaded -> {
                    binding.liveRentalView.setReturnDetails(event.details)
                }

                is AvailableVehiclesViewModel.Event.EndDriveRequested -> {
                    // The end-drive request goes back to the view model with the current vehicle,
                    // which may be null.
                    rentalViewModel.endDrive(vehicle, event.value)
                }

                is AvailableVehiclesViewModel.Event.ShowVehicleType -> {
                    binding.liveRentalView.showVehicleType(event.vehicleType, event.vehicle)
                }

                is AvailableVehiclesViewModel.Event.ShowLoading -> {
                    showLoading(R.string.loading_message)
                }

                is AvailableVehiclesViewModel.Event.HideLoading -> {
                    hideLoading()
                }

                is AvailableVehiclesViewModel.Event.OpenTorreTix -> {
                    // Requires the host activity to be a BaseActivity.
                    TorreTixNavigator.showTorreTix(activity as BaseActivity)
                }

                is AvailableVehiclesViewModel.Event.OpenDocument -> {
                    // A missing documentUrl is passed on as an empty string.
                    TorreTixNavigator.openDocument(activity as BaseActivity, event.result.documentUrl ?: "")
                }

                is AvailableVehiclesViewModel.Event.RefreshUi -> {
                    updateRentalUi()
                }
            }
        }

        // The vehicle must be read before setupRentalView, because bind receives it there.
        vehicle = arguments?.getParcelable("VEHICLE_KEY")
        rentalViewModel.loadRental()
        setupRentalView()
    }

    /**
     * Each call sets the click listeners again, replacing the previous ones.
     */
    protected fun setupRentalView() {
        binding.liveRentalView.bind(vehicle, callback, rentalViewModel)

        binding.liveRentalView.damageLayout.setOnClickListener {
            refreshCallbackState()
        }

        // This check uses BleBannerState, while end-drive below asks the view model; the two
        // checks are separate.
        binding.liveRentalView.lockUnlockLayout.setOnClickListener { clickedView ->
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()

            // getDefaultAdapter returns null on devices without Bluetooth, and that null is passed
            // on as is.
            val isBLE = BleBannerState.isEnabled(
                Lordedex.getInstance(),
                defaultAdapter
            )

            if(!isBLE) {
                ViewHelper.hideKeyboard(clickedView)

                showCallbackPrompt()

                return@setOnClickListener
            }

            showRentalDialog()
        }

        binding.liveRentalView.endDriveLayout.setOnClickListener { clickedView ->
            val ba = BluetoothAdapter.getDefaultAdapter()
            if (!rentalViewModel.isBluetoothEnabled(ba)) {
                ViewHelper.hideKeyboard(clickedView)

                stopCallbackAction()

                return@setOnClickListener
            }

            showRentalDialog()
        }

        // The multi-day return date is set only when the rental is scheduled and carries a
        // scheduledRental.
        if(rentalViewModel.isScheduled()) {
            rentalViewModel.currentRental()?.scheduledRental?.let {
                binding.liveRentalView.setMultiDayReturnDetails(it.endsOnDate)
            }
        }

        // The initial end-drive state comes from the current connectivity.
        setOnline(Lordedex.isOnline())

        updateRentalUi()
    }

    override fun onResume() {
        super.onResume()

        // Example: on the first resume with awaitingReturn true and the parent flag false, the
        // flag is set and a refresh runs after 1000 ms. On the next resume isParentLocked returns
        // true, so this block is skipped.
        if(!isParentLocked()) {
            if (awaitingReturn) {
                notifyParentCarsharing()
                // Uses the handler inherited from BaseFragment; the posted refresh is not
                // cancelled here if the fragment pauses first.
                handler.postDelayed({ refreshCallbackState() }, 1000)
            }
        }

        // Runs on every resume, whatever the lock state.
        updateRentalStatus(rentalViewModel.isBleConnected())
    }

    override fun setOnline(isOnline: Boolean) {
        binding.liveRentalView.setEndDriveState(isOnline)
    }

    /**
     * Updates the live rental view from the current view model state.
     */
    private fun updateRentalUi() {
        binding.liveRentalView.setBleAnimationVisible(rentalViewModel.isBleIndicatorVisible())
        updateRentalStatus(rentalViewModel.isBleConnected())
    }

    /**
     * Public so that code outside this class can push Bluetooth connection changes into the view.
     */
    fun updateRentalStatus(isConnected: Boolean) {
        binding.liveRentalView.setConnected(isConnected)
    }

    /**
     * Refreshes the callback state.
     */
    private fun refreshCallbackState() {
        callback?.requestRentalRefresh()
    }

    /**
     * Shows a prompt to the callback for rental actions.
     */
    private fun showCallbackPrompt() {
        callback?.onLockUnlockRequested()
    }

    /**
     * Stops the callback action.
     */
    private fun stopCallbackAction() {
        callback?.onEndRentalClicked()
    }

    /**
     * Replaces any shown Bluetooth banner dialog with a new one.
     */
    private fun showRentalDialog() {
        // Dismiss any existing Bluetooth banner dialog
        dismissRentalDialog()

        val fr = BluetoothBannerDialogFragment.newInstance()

        FragmentTransactions.showDialog(
            childFragmentManager,
            fr,
            BluetoothBannerDialogFragment::class.java.simpleName,
            false
        )
    }

    /**
     * Dismisses the Bluetooth banner dialog if it is currently shown.
     * This method uses the FragmentTransactions utility class to handle the dismissal of the dialog.
     */
    private fun dismissRentalDialog() {
        // Remove any existing Bluetooth banner dialog
        FragmentTransactions.dismissDialog(childFragmentManager, BluetoothBannerDialogFragment::class.java.simpleName)
    }

    /**
     * Checks if the parent fragment is a CarsharingFragment and if its flag is set.
     *
     * @return true if the parent fragment is a locked CarsharingFragment, false otherwise.
     */
    private fun isParentLocked(): Boolean {
        // Returns false for any parent that is not a CarsharingFragment, including no parent at
        // all.
        return parentFragment is CarsharingFragment && (parentFragment as CarsharingFragment).getCarsharingFlag()
    }

    /**
     * Sets the flag of the parent fragment to true if it is a CarsharingFragment.
     */
    private fun notifyParentCarsharing() {
        if (parentFragment is CarsharingFragment) {
            (parentFragment as CarsharingFragment).setCarsharingFlag(true)
        }
    }

    /**
     * Returns false for every rental; because an override stays open, subclasses may replace it.
     */
    override fun checkScheduledOverdue(rental: ScheduledRental): Boolean {
        return false
    }

    /**
     * An open hook that subclasses can extend; here it only reloads the start station.
     */
    open fun refreshReturnDetails() {
        binding.liveRentalView.loadStartStation()
    }

    fun showMultiDayReturn(rental: ScheduledRental) {
        binding.liveRentalView.showScheduledRental(rental)
    }

    companion object {
        @JvmField
        val TAG: String = BaseRentalFragment::class.java.simpleName
    }
}
