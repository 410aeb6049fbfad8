package com.lordedex.massiv.activity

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
import app.config.MainActivityHelper
import com.lordedex.massiv.fragment.RateRentalFragment
import events.StateChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import callback.ProfileSwitcherCallBackInterface
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.Observable
import com.lordedex.massiv.fragment.ProfileSwitcherDialog
import com.lordedex.api.utils.ClockProvider
import com.lyft.kronos.Clock
import com.toyotaconnected.share.R

/** The launcher activity: the main screen with its drawer, toolbar, status banners and content frame. */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: ActivityMainBinding

    private var authExpiredObservable: Observable? = null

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
        updateDrawerMenu()
        authExpiredObservable = Lordedex.observeAuthExpired { onAuthFailed() }
    }

    override fun onDestroy() {
        authExpiredObservable?.dispose()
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
            findItem(R.id.nav_profile_switch).isVisible = loggedIn && profileModeManager().isHybridB2B
        }
    }

    private fun profileModeManager() = ProfileModeManager(ApplicationHelper.getInstance(this), Lordedex.getInstance())

    /** A drawer entry opens its screen over the home screen. */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        binding.root.closeDrawer(GravityCompat.START)
        val helper = MainActivityHelper.forActivity(this)
        when (item.itemId) {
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

    /** Keeps the drawer closed, so the current screen can't be left through it. */
    fun lockDrawer() {
        binding.root.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRentalStateChanged(event: StateChangeEvent) {
        if (event.state == RentalStateManager.RentalState.RATE_RENTAL && !supportFragmentManager.isStateSaved &&
            supportFragmentManager.findFragmentByTag(RateRentalFragment.TAG) == null
        ) {
            RateRentalFragment().show(supportFragmentManager, RateRentalFragment.TAG)
        }
    }
}
