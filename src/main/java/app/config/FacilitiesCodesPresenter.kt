/*
 * Loads fuel cards and the parking station access code into a FacilitiesCodesView and keeps the
 * view visible once any answer arrives. updateSections runs each section's setup, which is gated
 * by a feature setting. Setup loads the data and registers this presenter as the view's listener,
 * so the view's reload callbacks trigger later loads. Each load reads the current rental from the
 * Lordedex singleton and calls the Carsharing singleton with an error callback and a success
 * callback. Help-button visibility changes reported by the view are passed on to the vehicle card
 * detail.
 */
package app.config

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.view.FacilitiesCodesView
import com.lordedex.massiv.view.VehicleCardPickupAndReturnDetail
import com.toyotaconnected.share.R

class FacilitiesCodesPresenter(
    private val facilitiesCodesView: FacilitiesCodesView,
    private val vehicleCardPickupAndReturnDetail: VehicleCardPickupAndReturnDetail,
    private val parentNestedScrollView: NestedScrollView
) : FacilitiesCodesView.ParkingCodeReloadListener,
    FacilitiesCodesView.HelpButtonVisibilityToggleListener,
    FacilitiesCodesView.MultipurposePinReloadListener {

    /**
     * create only forwards its arguments to the constructor.
     */
    companion object FACTORY {
        fun create(
            facilitiesCodesView: FacilitiesCodesView,
            vehicleCardPickupAndReturnDetail: VehicleCardPickupAndReturnDetail,
            parentNestedScrollView: NestedScrollView
        ): FacilitiesCodesPresenter {
            return FacilitiesCodesPresenter(
                facilitiesCodesView,
                vehicleCardPickupAndReturnDetail,
                parentNestedScrollView
            )
        }
    }

    /**
     * Shows the loading text and hides the list before requesting. If there is no rental or no
     * vehicle, no request is made and the loading text stays visible.
     */
    private fun loadFuelCards() {
        facilitiesCodesView.findViewById<TextView>(R.id.text_view_loading).visibility = View.VISIBLE
        facilitiesCodesView.findViewById<RecyclerView>(R.id.recycle_view_fuel_cards).visibility = View.GONE
        // post queues the scroll on the scroll view's message queue instead of running it now, so
        // it comes after the visibility changes above.
        parentNestedScrollView.post { scrollToFuelCards() }

        Lordedex.getInstance().getRental()?.vehicle?.let {
            Carsharing.getInstance().getFuelCards(
                it.id,
                { error ->
                    facilitiesCodesView.findViewById<TextView>(R.id.text_view_loading).visibility = View.GONE
                    facilitiesCodesView.visibility = View.VISIBLE
                    facilitiesCodesView.hideFuelCards()
                },
                { fuelCards ->
                    facilitiesCodesView.visibility = View.VISIBLE
                    facilitiesCodesView.setFuelCards(fuelCards)
                }
            )
        }
    }

    private fun scrollToFuelCards() {
        parentNestedScrollView.fullScroll(View.FOCUS_DOWN)
    }

    private fun loadParkingCode() {
        parentNestedScrollView.post { scrollToParkingCode() }

        // Requests the code for the scheduled start station. With no scheduled rental, nothing is
        // requested and the view's visibility is unchanged.
        Lordedex.getInstance().getRental()?.scheduledRental?.let {
            Carsharing.getInstance().getStationAccessCode(
                it.startStationId,
                { _ ->
                    facilitiesCodesView.visibility = View.VISIBLE
                    facilitiesCodesView.showParkingCodeError()
                },
                { data ->
                    facilitiesCodesView.visibility = View.VISIBLE
                    facilitiesCodesView.setParkingCode(data)
                }
            )
        }
    }

    private fun scrollToParkingCode() {
        parentNestedScrollView.fullScroll(View.FOCUS_DOWN)
    }

    private fun setupFuelCards() {
        if (Lordedex.getInstance().settings.fuelCardsEnabled) {
            loadFuelCards()
            facilitiesCodesView.setMultipurposePinReloadListener(this)
            // Both setups register this as the help-button listener, so the registration is
            // repeated when both sections are enabled.
            facilitiesCodesView.setHelpButtonVisibilityToggleListener(this)
        }
    }

    private fun setupParkingCode() {
        if (AppConfig.shouldShowParkingCode) {
            loadParkingCode()
            facilitiesCodesView.setParkingCodeReloadListener(this)
            facilitiesCodesView.setHelpButtonVisibilityToggleListener(this)
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        // The visibility value from the view is forwarded unchanged.
        vehicleCardPickupAndReturnDetail.setHelpButtonVisibility(visibility)
    }

    override fun onParkingCodeReload() {
        loadParkingCode()
    }

    /**
     * Called by the view's multipurpose PIN reload, and it reloads fuel cards.
     */
    override fun onReload() {
        loadFuelCards()
    }

    /**
     * The parking code is set up before fuel cards. Each call runs setup again, which requests the
     * data again and registers the listeners again.
     */
    fun updateSections(updateParkingCode: Boolean, updateFuelCard: Boolean) {
        if (updateParkingCode) {
            setupParkingCode()
        }
        if (updateFuelCard) {
            setupFuelCards()
        }
    }
}
