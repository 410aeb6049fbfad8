package app.config

import android.app.Activity
import app.availability.RentalStateManager
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.utils.marketType
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.UpcomingTripDetailFragment
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.massiv.fragment.AccountFragment
import com.lordedex.massiv.fragment.AddCardBottomSheet
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.LoginFragment
import com.lordedex.massiv.fragment.MultiFactorVerificationFragment
import com.lordedex.massiv.fragment.RegistrationFragment
import com.lordedex.massiv.fragment.ScheduledRentalFragment
import com.lordedex.massiv.fragment.TripsFragment
import com.lordedex.massiv.fragment.PaymentPromoFragment
import com.toyotaconnected.share.R
import util.FuelCardAdapter

/**
 * The main screen's navigation, as the screens ask for it: which screen the content frame shows,
 * the drawer, and actions that wait until the screen can run them.
 */
class MainActivityHelper private constructor(private val activity: MainActivity?) {

    /**
     * Runs [action] while the main screen is alive; [requiresCustomer] asks for a logged-in
     * customer, and without one the login screen opens instead.
     */
    fun runWhenReady(action: () -> Unit, requiresCustomer: Boolean) {
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return
        if (requiresCustomer && !Lordedex.getInstance().isCustomerLoggedIn()) {
            showLogin(host)
            return
        }
        action()
    }

    /** Refreshes the main screen: the screens stacked over the home screen close, so it shows again. */
    fun refresh() {
        clearBackStack()
    }

    /** The login screen; its sign-up button offers what the settings allow. */
    fun showLogin(activity: MainActivity?) = showLogin(activity, false)

    /** The login screen, with the logged-out banner when the session was ended ([loggedOut]). */
    fun showLogin(activity: MainActivity?, loggedOut: Boolean) {
        val host = activity ?: return
        val option = if (Lordedex.getInstance().settings.skipAppRegistrationScreen) {
            FuelCardAdapter.RegistrationButtonOption.WEB_REGISTRATION
        } else {
            FuelCardAdapter.RegistrationButtonOption.SIGN_UP
        }
        show(host, LoginFragment.newInstance(option, loggedOut), TAG_LOGIN)
    }

    /**
     * The account screen of a registered customer; anyone else signs up, or goes on with the sign-up
     * at the first step left.
     */
    fun showAccountScreen(activity: MainActivity) {
        if (Lordedex.getInstance().isCustomerLoggedIn() &&
            registrationFlow(activity).getCurrentStep(activity) == RegistrationFlowHelper.Screen.REGISTRATION_COMPLETE
        ) {
            show(activity, AccountFragment.newInstance(), TAG_ACCOUNT)
        } else {
            show(activity, RegistrationFragment.newInstance(), TAG_REGISTRATION)
        }
    }

    /** The sign-up's licence step, for a customer replacing an expired licence. */
    fun launchLicenseUpdate(activity: MainActivity) {
        show(activity, RegistrationFragment.newInstance(), TAG_REGISTRATION)
    }

    private fun registrationFlow(activity: MainActivity) = RegistrationFlowHelper.getInstance(
        Lordedex.getInstance(), ProfileModeManager(ApplicationHelper.getInstance(activity), Lordedex.getInstance())
    )

    /** Registration on the web page that the settings name. */
    fun startWebRegistration(activity: MainActivity, fromLogin: Boolean) {
        activity.openLink(Lordedex.getInstance().settings.webUserRegistrationUrl)
    }

    /**
     * The login is done: the screens over the home screen close, the drawer shows the customer's entries
     * and the customer's rental is watched (as MainActivity.onStart does for a customer already logged in).
     */
    fun onLoginSucceeded() {
        val host = activity ?: return
        host.binding.mixedBanner.loggedOutBanner.root.visibility = android.view.View.GONE
        clearBackStack()
        host.invalidateOptionsMenu()
        RentalStateManager.init(host)
        RentalStateManager.getInstance().observeRental2()
    }

    /** The login waits for this device's verification code. */
    fun showNextScreen(activity: MainActivity) {
        show(activity, MultiFactorVerificationFragment.newInstance(), TAG_VERIFICATION)
    }

    /** The registration is complete: back to the home screen as a customer. */
    fun completeRegistration(activity: MainActivity) {
        activity.hideProgress()
        onLoginSucceeded()
    }

    fun showLoading(activity: MainActivity) {
        activity.showProgress(R.string.loading_message)
    }

    /** The device was verified for [customer]: the login is done. */
    fun updateCustomer(customer: Customer) {
        onLoginSucceeded()
    }

    private fun show(activity: MainActivity, fragment: Fragment, tag: String) {
        if (activity.supportFragmentManager.isStateSaved) return
        activity.binding.root.closeDrawer(GravityCompat.START)
        FragmentTransactions.replace(activity.supportFragmentManager, R.id.content_frame, fragment, tag, true)
    }

    /** Drops every screen stacked over the home screen. */
    fun clearBackStack() {
        activity?.supportFragmentManager?.let {
            if (!it.isStateSaved) it.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Back to the home screen with the drawer closed. */
    fun resetNavigation() {
        clearBackStack()
        activity?.binding?.root?.closeDrawer(GravityCompat.START)
    }

    /** The customer's trips: the upcoming and the past ones. */
    fun showTripPage() {
        activity?.let { show(it, TripsFragment.create(), TripsFragment::class.java.simpleName) }
    }

    /** An upcoming reservation of the trips list: its station, times and add-ons, to change or cancel. */
    fun showUpcomingTrip(trip: TripActivity) {
        activity?.let { show(it, UpcomingTripDetailFragment.newInstance(trip), UpcomingTripDetailFragment::class.java.simpleName) }
    }

    /** The customer's payment cards, promo codes and credit. */
    fun showPaymentPromos() {
        activity?.let { show(it, PaymentPromoFragment.newInstance(), PaymentPromoFragment.TAG) }
    }

    /** The sheet that adds a payment card, for a logged-in customer (anyone else logs in first). */
    fun showAddPaymentCard(activity: MainActivity) {
        if (!Lordedex.getInstance().isCustomerLoggedIn()) {
            showLogin(activity)
        } else if (!activity.supportFragmentManager.isStateSaved) {
            AddCardBottomSheet.newInstance().show(activity.supportFragmentManager, AddCardBottomSheet::class.java.simpleName)
        }
    }

    /**
     * The home screen (the map with its vehicles) in the content frame, showing [market] when one is
     * given; the screens over it close.
     */
    fun showHome(market: Market?) {
        val host = activity ?: return
        if (host.supportFragmentManager.isStateSaved) return
        clearBackStack()
        val home = CarsharingFragment.newInstance(Lordedex.getInstance().getServicesToShow().orEmpty(), Lordedex.getInstance().getMarketType())
        home.setMarket(market)
        FragmentTransactions.replace(host.supportFragmentManager, R.id.content_frame, home, CarsharingFragment.TAG, false)
    }

    /**
     * [market] as the one the customer rents in: a market of station rentals opens its schedule,
     * any other one the home map on it.
     */
    fun openMarket(market: Market) {
        if (market.marketType == MarketType.SCHEDULED) showSchedule(market) else showHome(market)
    }

    /**
     * The scheduled (station) rentals of [market] (the current one when null): the station screen
     * takes the home's place in the content frame; the screens over it close.
     */
    fun showSchedule(market: Market?) {
        market?.let { Lordedex.getInstance().setCurrentMarket(it) }
        val host = activity ?: return
        if (host.supportFragmentManager.isStateSaved) return
        clearBackStack()
        val type = market?.marketType ?: Lordedex.getInstance().getMarketType()
        FragmentTransactions.replace(host.supportFragmentManager, R.id.content_frame,
            ScheduledRentalFragment.newInstance(type), ScheduledRentalFragment::class.java.simpleName, false)
    }

    /**
     * The markets to choose from, as pins on the home map: the current market (one of the
     * [permittedTypes] could not be loaded for it) is let go.
     */
    fun openMarketSelection(permittedTypes: List<MarketType>) {
        Lordedex.getInstance().clearCurrentMarket()
        showHome(null)
    }

    /** Another market than [currentMarketName] is to be chosen, as pins on the home map. */
    fun openMarketSelection(currentMarketName: String?) {
        Lordedex.getInstance().clearCurrentMarket()
        showHome(null)
    }

    /** The current market is one of station rentals only: its schedule. */
    fun showScheduledMarket() {
        showSchedule(Lordedex.getInstance().getCurrentMarketIfAvailable())
    }

    /** Opens (or with [close], closes) the drawer. */
    fun openDrawer(activity: MainActivity?, close: Boolean) {
        val drawer = activity?.binding?.root ?: return
        if (close) drawer.closeDrawer(GravityCompat.START) else drawer.openDrawer(GravityCompat.START)
    }

    companion object {
        private const val TAG_LOGIN = "LoginFragment"
        private const val TAG_ACCOUNT = "AccountFragment"
        private const val TAG_VERIFICATION = "MultiFactorVerificationFragment"
        private const val TAG_REGISTRATION = "RegistrationFragment"

        /** The helper of the main screen that [activity] is; any other activity gets one that does nothing. */
        @JvmStatic
        fun forActivity(activity: Activity?): MainActivityHelper = MainActivityHelper(activity as? MainActivity)
    }
}
