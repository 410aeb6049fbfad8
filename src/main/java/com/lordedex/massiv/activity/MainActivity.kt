package com.lordedex.massiv.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.binding.ActivityMainBinding
import app.availability.RentalStateManager
import app.config.MainActivityHelper
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.fragment.RateRentalFragment
import events.StateChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.google.android.material.navigation.NavigationView
import com.lordedex.api.utils.ClockProvider
import com.lyft.kronos.Clock
import com.toyotaconnected.share.R

/** The launcher activity: the main screen with its drawer, toolbar, status banners and content frame. */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: ActivityMainBinding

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
    }

    /** A drawer entry opens its screen over the home screen. */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        binding.root.closeDrawer(GravityCompat.START)
        return false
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

    /** The backend refused the session: the screens stacked over the home screen close. */
    override fun onAuthFailed() {
        MainActivityHelper.forActivity(this).resetNavigation()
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
