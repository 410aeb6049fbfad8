package com.lordedex.massiv.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.binding.ActivityMainBinding
import app.availability.RentalStateManager
import app.config.AppConfig
import app.config.ApplicationHelper
import app.config.FragmentTransactions
import app.config.MainActivityHelper
import com.lordedex.massiv.application.MassivApplication
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.RateRentalFragment
import app.config.TorreTixNavigator
import app.config.PermissionHelper
import com.lordedex.api.utils.error.exception.SdkException
import timber.log.Timber
import events.StateChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.config.ProfileModeManager
import bottomsheet.BottomSheetUtils
import callback.ProfileSwitcherCallBackInterface
import callback.RfidOrderedCallBackInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.massiv.fragment.AboutFragment
import com.lordedex.massiv.fragment.AppNotificationFragment
import com.lordedex.massiv.fragment.ContactSupportDialogFragment
import com.lordedex.massiv.fragment.EnvironmentDialogFragment
import com.lordedex.massiv.fragment.ProfileSwitcherDialog
import com.lordedex.massiv.fragment.ReferAFriendFragment
import com.lordedex.massiv.fragment.RfidCardBottomSheet
import com.lordedex.massiv.fragment.SettingUpdateFragment
import com.lordedex.api.utils.ClockProvider
import com.lyft.kronos.Clock
import com.toyotaconnected.share.R
import screens.BottomSheetHost

/** The launcher activity: the main screen with its drawer, toolbar, status banners and content frame. */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, RfidOrderedCallBackInterface,
    CarsharingFragment.DamageButtonClickListener, BottomSheetHost {

    lateinit var binding: ActivityMainBinding

    private var networkObservable: Observable? = null
    private var geofenceObservable: Observable? = null
    private var authExpiredObservable: Observable? = null
    private var systemStatusObservable: Observable? = null

    /** The rating flow's state when the home screen went out of view. */
    private var pausedRentalState: RentalStateManager.RentalState? = null

    /** The network-synchronised clock that rental times are measured with. */
    val clock: Clock
        get() = ClockProvider.kronosClock

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, binding.root, toolbar, R.string.drawer_open, R.string.drawer_close)
        binding.root.addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.navigation_main).setNavigationItemSelectedListener(this)
        binding.root.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) = updateDrawerMenu()
        })
        // Offline, the banner says so; the SDK's network monitor tells when that changes.
        networkObservable = Lordedex.observeNetwork(this, {}) { online ->
            findViewById<View>(R.id.offline_banner).visibility = if (online) View.GONE else View.VISIBLE
        }
        // While the backend reports an outage, the banner says so; the SDK follows the system status once created.
        (application as MassivApplication).whenSdkCreated {
            if (!isDestroyed) systemStatusObservable = Lordedex.getInstance().observeSystemStatus({}) { status ->
                findViewById<View>(R.id.outage_banner).visibility = if (status?.status == "outage") View.VISIBLE else View.GONE
            }
        }
        // Entering a geofence shows its notification over the current screen (the transition
        // arrives on the geofence service's worker thread).
        geofenceObservable = Lordedex.getInstance().observeGeofenceNotifications(this, {}) { info ->
            runOnUiThread {
                if (info != null && !supportFragmentManager.isStateSaved) {
                    AppNotificationFragment.newInstance(info.geofenceId, info.imageUrl).show(supportFragmentManager, AppNotificationFragment.TAG)
                }
            }
        }
        // The home screen (the map) is the first screen, once the SDK is created and the device's
        // location is known (the map loads the market the customer stands in); the drawer's
        // screens go over it.
        (application as MassivApplication).whenSdkCreated {
            if (!isDestroyed && startLocation() && savedInstanceState == null) {
                Lordedex.observeLocation({ showHome() }) { dispose(); showHome() }
            } else if (!isDestroyed && savedInstanceState == null) showHome()
        }
        checkAppUpgrade()
        updateDrawerMenu()
        authExpiredObservable = Lordedex.observeAuthExpired { onAuthFailed() }
    }

    private fun showHome() {
        if (!isDestroyed) MainActivityHelper.forActivity(this).showHome(null)
    }

    /** The device's location (the map's position, the nearest market) is followed once the app may read it. */
    private fun startLocation(): Boolean {
        if (!PermissionHelper.hasLocationPermission(this)) return false
        try {
            Lordedex.startLocation(this)
        } catch (e: SdkException) {
            Timber.w(e, "location unavailable")
            return false
        }
        return true
    }

    /** Entries for a logged-in customer show only while one is; the environment switch only while the switcher is on. */
    private fun updateDrawerEntries() {
        val lordedex = Lordedex.getInstance()
        val loggedIn = lordedex.isCustomerLoggedIn()
        val settings = runCatching { lordedex.settings }.getOrNull()
        findViewById<NavigationView>(R.id.navigation_main).menu.apply {
            findItem(R.id.nav_trips).isVisible = loggedIn
            findItem(R.id.nav_payments).isVisible = loggedIn
            findItem(R.id.nav_refer_a_friend).isVisible = loggedIn && settings?.enableReferrals == true
            findItem(R.id.nav_rfid_card).isVisible = loggedIn && settings?.isRfidOrderingEnabled == true
            findItem(R.id.nav_environment).isVisible = AppConfig.switcherEnabled
        }
    }

    /** The backend may require (or suggest) a newer app: the prompt's update button opens the store page. */
    private fun checkAppUpgrade() {
        Lordedex.getInstance().shouldUpgradeApp({}) { requirement ->
            val (message, url, required) = when (requirement) {
                is AppUpgradeRequirement.Required -> Triple(requirement.message, requirement.url, true)
                is AppUpgradeRequirement.Suggested -> Triple(requirement.message, requirement.url, false)
                else -> return@shouldUpgradeApp
            }
            if (isFinishing || supportFragmentManager.isStateSaved) return@shouldUpgradeApp
            val header = getString(if (required) R.string.app_upgrade_required_header else R.string.app_upgrade_suggested_header)
            SettingUpdateFragment.newInstance(message, header).apply {
                isCancelable = !required
                setSettingsClickListener(object : SettingUpdateFragment.SettingsBottomSheetClickListener {
                    override fun onUpdateClicked() = openLink(url)
                })
            }.show(supportFragmentManager, SettingUpdateFragment::class.java.simpleName)
        }
    }

    /** Orders the customer's RFID card to their mailing address; the sheet tells how it went. */
    private fun orderRfidCard() {
        val address = Lordedex.getInstance().getLoggedInCustomer()?.mailingAddressDisplay
        if (address.isNullOrEmpty()) {
            RfidCardBottomSheet.newInstance().show(supportFragmentManager, RfidCardBottomSheet::class.java.simpleName)
            return
        }
        showProgress(R.string.loading)
        Lordedex.getInstance().orderRfidCard(address, {
            hideProgress()
            RfidCardBottomSheet.newInstanceForOrderStatus(false).show(supportFragmentManager, RfidCardBottomSheet::class.java.simpleName)
        }) {
            hideProgress()
            RfidCardBottomSheet.newInstanceForOrderStatus(true).show(supportFragmentManager, RfidCardBottomSheet::class.java.simpleName)
        }
    }

    override fun onOrderAcknowledged() = MainActivityHelper.forActivity(this).resetNavigation()

    override fun onSupportClicked() = callCustomerSupport()

    /** The support number for where the user is, with a call and a cancel choice. */
    private fun showContactSupport() {
        Lordedex.getInstance().getSupportPhoneNumber({ showMessage(it.message) }) { phone ->
            val number = phone.orEmpty()
            lateinit var dialog: ContactSupportDialogFragment
            dialog = ContactSupportDialogFragment.newInstance(number) { position ->
                dialog.dismiss()
                if (position == 0 && number.isNotEmpty()) startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
            }
            dialog.show(supportFragmentManager, ContactSupportDialogFragment::class.java.simpleName)
        }
    }

    override fun onDestroy() {
        authExpiredObservable?.dispose()
        networkObservable?.dispose()
        systemStatusObservable?.dispose()
        geofenceObservable?.dispose()
        super.onDestroy()
    }

    /** The drawer's entries follow the login: log in, or the account, profile switch and log out. */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateDrawerMenu()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun updateDrawerMenu() {
        val loggedIn = Lordedex.getInstance().isCustomerLoggedIn()
        findViewById<NavigationView>(R.id.navigation_main).menu.apply {
            findItem(R.id.nav_log_in).isVisible = !loggedIn
            findItem(R.id.nav_log_out).isVisible = loggedIn
            findItem(R.id.nav_account).isVisible = loggedIn
            findItem(R.id.nav_profile_switch).isVisible = loggedIn && profileModeManager().isHybridB2B
        }
        updateDrawerEntries()
    }

    private fun profileModeManager() = ProfileModeManager(ApplicationHelper.getInstance(this), Lordedex.getInstance())

    /** A drawer entry opens its screen over the home screen. */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        binding.root.closeDrawer(GravityCompat.START)
        val helper = MainActivityHelper.forActivity(this)
        when (item.itemId) {
            R.id.nav_trips -> helper.showTripPage()
            R.id.nav_payments -> helper.showPaymentPromos()
            R.id.nav_refer_a_friend -> showScreen(ReferAFriendFragment(), ReferAFriendFragment.TAG)
            R.id.nav_rfid_card -> orderRfidCard()
            R.id.nav_about -> showScreen(AboutFragment(), AboutFragment.TAG)
            R.id.nav_contact_support -> showContactSupport()
            R.id.nav_environment -> EnvironmentDialogFragment().show(supportFragmentManager, EnvironmentDialogFragment::class.java.simpleName)
            R.id.nav_log_in -> helper.showLogin(this)
            R.id.nav_account -> helper.showAccountScreen(this)
            R.id.nav_profile_switch -> showProfileSwitcher()
            R.id.nav_log_out -> Lordedex.getInstance().logout(this, { showMessage(it.message) }) {
                helper.resetNavigation()
                invalidateOptionsMenu()
            }
            else -> return false
        }
        return true
    }

    /** The personal/business switch, under the toolbar. */
    private fun showProfileSwitcher() {
        val profiles = profileModeManager()
        ProfileSwitcherDialog(this, false, findViewById<View>(R.id.toolbar).bottom, object : ProfileSwitcherCallBackInterface {
            override fun selectPersonal() = profiles.setProfileMode(Customer.ProfileMode.PERSONAL)
            override fun selectBusiness() = profiles.setProfileMode(Customer.ProfileMode.BUSINESS)
        }).show()
    }

    private fun showScreen(fragment: androidx.fragment.app.Fragment, tag: String) =
        FragmentTransactions.replace(supportFragmentManager, R.id.content_frame, fragment, tag, true)

    /** Keeps the drawer closed, so the current screen can't be left through it. */
    fun lockDrawer() {
        binding.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /** While a registration step that leaves the app (licence scan, document photos) shows, the drawer stays shut. */
    fun onRegistrationStepResumed() = lockDrawer()

    fun onRegistrationStepPaused() {
        binding.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun showToolbar() {
        findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
    }

    fun hideToolbar() {
        findViewById<View>(R.id.toolbar).visibility = View.GONE
    }

    /** The backend refused the session: the customer is logged out, to the login screen. */
    override fun onAuthFailed() {
        val helper = MainActivityHelper.forActivity(this)
        helper.resetNavigation()
        invalidateOptionsMenu()
        helper.showLogin(this, true)
    }

    /** The station screen is in front: it shows under the toolbar. */
    fun onStationsResumed() {
        showToolbar()
    }

    /** The station screen left the front: a progress it showed goes with it. */
    fun onStationsPaused() {
        hideProgress()
    }

    /** The live rental's end was moved: the [message] says so and the screens are refreshed to show it. */
    fun onRentalExtended(message: String) {
        showMessage(message)
        MainActivityHelper.forActivity(this).refresh()
    }

    /** While shown, the customer's rental is watched: one that ended unrated asks for a rating. */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        if (Lordedex.getInstance().isCustomerLoggedIn()) {
            RentalStateManager.init(this)
            RentalStateManager.getInstance().observeRental2()
        }
    }

    override fun onStop() {
        RentalStateManager.getInstance()?.stopObserving()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The home's bottom sheet shows (collapsed) or hides, as the home hides it (a show still waiting dropped). */
    override fun setBottomSheetVisible(visible: Boolean) {
        val sheet = supportFragmentManager.findFragmentByTag(CarsharingFragment.TAG)?.view?.findViewById<View>(R.id.carsharing_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        if (visible) behavior.state = BottomSheetBehavior.STATE_COLLAPSED else BottomSheetUtils.cancelPending(behavior)
    }

    /** The damage button: the damage report opens, and [callback] runs once it is sent or skipped. */
    override fun setOnDamageClick(callback: ((View) -> Void)?) {
        TorreTixNavigator.showTorreTix(this, callback)
    }

    /** The home screen goes out of view: the rental's state as it stands is kept. */
    fun saveRentalState() {
        pausedRentalState = RentalStateManager.getInstance()?.state
    }

    /** The home screen is back: a rating asked for while it was away (and could not show) is offered now. */
    fun restoreRentalState() {
        val state = RentalStateManager.getInstance()?.state ?: return
        if (state != pausedRentalState) onRentalStateChanged(StateChangeEvent(state))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRentalStateChanged(event: StateChangeEvent) {
        if (event.state == RentalStateManager.RentalState.RATE_RENTAL && !supportFragmentManager.isStateSaved &&
            supportFragmentManager.findFragmentByTag(RateRentalFragment.TAG) == null
        ) {
            RateRentalFragment().show(supportFragmentManager, RateRentalFragment.TAG)
        }
    }
}
