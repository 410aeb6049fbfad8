package com.lordedex.massiv.activity

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.config.DialogFactory
import app.config.FragmentTransactions
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.view.ActionSheetFragment
import com.lordedex.massiv.view.DebouncingButton
import com.lordedex.massiv.view.SheetAction
import com.toyotaconnected.share.R

/** Base of the app's activities: what the fragments ask of the screen that hosts them. */
open class BaseActivity : AppCompatActivity(), ActivityHost {

    private var progressDialog: Dialog? = null

    /** The ends of the route that the map screens show. */
    var startLatLng: LatLng? = null
    var endLatLng: LatLng? = null

    /**
     * An action sheet with a button per [actions] entry (styled with [buttonBackground]; each runs
     * its action, then closes the sheet) over a last button [cancelText] that runs [onCancel].
     */
    @JvmOverloads
    fun showActionSheet(
        buttonBackground: Int, cancelBackground: Int, cancelTextColor: Int,
        title: String?, message: String?, screenAnalytic: String?,
        cancelText: String?, cancelAnalytic: String?, onCancel: (() -> Any?)?,
        actions: List<SheetAction>?, analyticTags: Map<String, Any?>? = null, closable: Boolean = false
    ) {
        if (isFinishing || supportFragmentManager.isStateSaved) return
        val sheet = ActionSheetFragment.create(
            cancelBackground, cancelTextColor, title, message, screenAnalytic, cancelText, cancelAnalytic, onCancel,
            null, null, null, analyticTags, buttonBackground, closable
        )
        sheet.setButtons(actions.orEmpty().map { action ->
            DebouncingButton(this).apply {
                setText(action.textRes)
                setAnalytic(action.analytic)
                setOnClickListener { view ->
                    action.action(view)
                    sheet.dismiss()
                }
            }
        })
        sheet.show(supportFragmentManager, null)
    }

    /** Asks the user to switch Bluetooth on, through the system's own prompt. */
    fun enableBluetooth() {
        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    /** Shows a full-screen progress with the message, replacing any progress shown before. */
    fun showProgress(messageId: Int) = showProgress(messageId, true)

    fun showProgress(messageId: Int, cancelable: Boolean) {
        hideProgress()
        if (isFinishing) return
        progressDialog = DialogFactory.createTitleDialog(this, messageId).also {
            it.setCancelable(cancelable)
            it.show()
        }
    }

    /** Shows a progress that runs [onTimeout] if it is still shown after [timeout] milliseconds. */
    fun showProgressWithTimeout(messageId: Int, cancelable: Boolean, timeout: Long, onTimeout: () -> Unit) {
        hideProgress()
        if (isFinishing) return
        progressDialog = DialogFactory.createTitleDialogWithAction(this, messageId, timeout, onTimeout).also {
            it.setCancelable(cancelable)
            it.show()
        }
    }

    /** Shows a dialog that runs [onTimeout] if it is still shown after [timeout] milliseconds. */
    fun showDialogWithTimeout(title: String, message: String, cancelable: Boolean, timeout: Long, onTimeout: () -> Unit) {
        hideProgress()
        if (isFinishing) return
        progressDialog = DialogFactory.createMessageDialogWithAction(this, title, message, timeout, onTimeout).also {
            it.setCancelable(cancelable)
            it.show()
        }
    }

    /** The parking loader: a title with an icon between two texts. */
    fun showParkingLoading(messageId: Int, left: String, right: String, iconId: Int) {
        hideProgress()
        if (isFinishing) return
        progressDialog = DialogFactory.createDialogWithIcon(this, messageId, left, right, iconId).also { it.show() }
    }

    fun isProgressVisible(): Boolean = progressDialog?.isShowing == true

    override fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showLoader(placement: Int) = showProgress(placement)

    override fun hideLoader() = hideProgress()

    override fun isScreenResumed(): Boolean = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)

    override fun showMessage(messageResId: Int) = showMessage(messageResId, false)

    fun showMessage(messageResId: Int, long: Boolean) {
        Toast.makeText(this, messageResId, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /** Goes back one screen, as the back button does. */
    fun navigateBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    /** Shows [fragment] in [containerId] in place of what it held. */
    fun replaceFragment(containerId: Int, fragment: Fragment, tag: String, addToBackStack: Boolean) {
        FragmentTransactions.replace(supportFragmentManager, containerId, fragment, tag, addToBackStack)
    }

    /** Starts turn-by-turn navigation to [destination] in the device's navigation app. */
    fun launchNavigation(destination: LatLng) {
        openUri(Uri.parse("google.navigation:q=${destination.latitude},${destination.longitude}"))
    }

    /** Shows the directions to [destination] in the device's map app. */
    fun showDirections(destination: LatLng) {
        openUri(Uri.parse("geo:0,0?q=${destination.latitude},${destination.longitude}"))
    }

    /** Opens a web page or document in the device's viewer. */
    fun openDocument(url: String?) {
        if (!url.isNullOrEmpty()) openUri(Uri.parse(url))
    }

    fun openLink(url: String?) = openDocument(url)

    /** Dials the support number that the backend gives for the user's location. */
    fun callCustomerSupport() {
        Lordedex.getInstance().getSupportPhoneNumber({ showMessage(it.message) }) { phone ->
            if (!phone.isNullOrEmpty()) openUri(Uri.parse("tel:$phone"), Intent.ACTION_DIAL)
        }
    }

    /** The overdue banner of a rental: the user is put through to support. */
    fun onRentalOverdueClick() = callCustomerSupport()

    private fun openUri(uri: Uri, action: String = Intent.ACTION_VIEW) {
        val intent = Intent(action, uri)
        if (intent.resolveActivity(packageManager) != null) startActivity(intent) else showMessage(R.string.something_went_wrong)
    }

    override fun onDestroy() {
        hideProgress()
        super.onDestroy()
    }
}
