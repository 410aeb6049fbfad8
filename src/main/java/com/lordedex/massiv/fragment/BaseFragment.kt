package com.lordedex.massiv.fragment

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import app.config.AlertDialogHelper
import app.config.Analytics2
import butterknife.Unbinder
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.interfaces.Error
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pub.devrel.easypermissions.EasyPermissions

/**
 * Base of the app's screens: title and logo in the toolbar, the host's progress and dialogs, the
 * error callbacks handed to the SDK, and the EventBus registration of subclasses that subscribe.
 */
open class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    @JvmField
    protected var unbinder: Unbinder? = null

    /** The carsharing services the screen shows. */
    @JvmField
    protected var services: Set<Service>? = null

    @JvmField
    protected var initialized = false

    @JvmField
    protected val handler = Handler(Looper.getMainLooper())

    /** A failed request: the progress closes and the error is shown. */
    @JvmField
    protected val failureHandler: (Error) -> Unit = { onFailure(it) }

    @JvmField
    protected val errorHandler: (Error) -> Unit = { onFailure(it) }

    @JvmField
    protected val errorCallback: (Error) -> Unit = { onFailure(it) }

    @JvmField
    protected val cardsErrorCallback: (Error) -> Unit = { onFailure(it) }

    @JvmField
    protected val requestTag: (Error) -> Unit = { onFailure(it) }

    @JvmField
    protected val observerTag: (Error) -> Unit = { onFailure(it) }

    /** Shows a message text over the screen. */
    @JvmField
    protected val messageHandler: (String) -> Unit = { getHostActivity()?.showMessage(it) }

    /** The analytics name of the screen, sent each time it is shown; null sends none. */
    open fun getScreenName(): String? = null

    override fun onStart() {
        super.onStart()
        if (hasSubscriptions() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        getScreenName()?.let { Analytics2.logEvent(it, "screen") }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    private fun hasSubscriptions(): Boolean =
        javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    fun getHostActivity(): BaseActivity? = activity as? BaseActivity

    /** Added to a live activity: its views and the host may be used. */
    fun isAlive(): Boolean = isAdded && !isRemoving && activity?.isFinishing == false

    fun isAttached(): Boolean = isAdded && context != null

    fun isFragmentActive(): Boolean = isAdded && !isDetached && !isRemoving

    /** Alive and with its views made. */
    fun isReady(): Boolean = isAlive() && view != null

    /** A banner may be shown over the screen: the screen is alive. */
    fun canShowBanner(): Boolean = isAlive()

    fun setTitle(titleId: Int) = setTitle(getString(titleId))

    /** Shows [title] in the toolbar in place of the logo. */
    fun setTitle(title: String?) {
        getHostActivity()?.supportActionBar?.apply {
            setDisplayUseLogoEnabled(false)
            setDisplayShowTitleEnabled(true)
            this.title = title
        }
    }

    /** Shows the logo in the toolbar in place of a title. */
    fun setActionBarLogo(logoId: Int) {
        getHostActivity()?.supportActionBar?.apply {
            setLogo(logoId)
            setDisplayUseLogoEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    fun showLoading(messageId: Int) = showProgress(messageId)

    open fun hideLoading() = hideProgress()

    fun showLoadingDialog(messageId: Int, cancelable: Boolean) {
        if (isAlive()) getHostActivity()?.showProgress(messageId, cancelable)
    }

    fun isLoadingVisible(): Boolean = getHostActivity()?.isProgressVisible() == true

    fun showProgress(messageId: Int) {
        if (isAlive()) getHostActivity()?.showProgress(messageId)
    }

    fun hideProgress() {
        getHostActivity()?.hideProgress()
    }

    fun showProgressWithTimeout(messageId: Int, cancelable: Boolean, timeout: Long, onTimeout: () -> Unit) {
        if (isAlive()) getHostActivity()?.showProgressWithTimeout(messageId, cancelable, timeout, onTimeout)
    }

    fun showDialogWithTimeout(title: String, message: String, cancelable: Boolean, timeout: Long, onTimeout: () -> Unit) {
        if (isAlive()) getHostActivity()?.showDialogWithTimeout(title, message, cancelable, timeout, onTimeout)
    }

    fun showParkingLoading(messageId: Int, left: String, right: String, iconId: Int) {
        if (isAlive()) getHostActivity()?.showParkingLoading(messageId, left, right, iconId)
    }

    fun showMessage(messageId: Int) {
        if (isAlive()) getHostActivity()?.showMessage(messageId)
    }

    /** The backend refused the session: the host logs the customer out. */
    fun onAuthFailed() {
        getHostActivity()?.onAuthFailed()
    }

    /** Answers to a permission request go to [onPermissionsGranted] and [onPermissionsDenied], and re-run the screen's @AfterPermissionGranted step. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {}

    /** A permission the screen needs was refused: the app's settings, where it can be allowed, are offered. */
    fun showPermissionDeniedDialog() {
        val context = context ?: return
        AlertDialogHelper.buildAlertDialog(
            context, getString(R.string.permission_denied_title), getString(R.string.permission_denied_message),
            getString(R.string.permission_denied_settings), { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
            }, getString(R.string.cancel), null
        ).show()
    }

    /** An alert with a title, a message and one button; [cancelable] lets a tap outside close it. */
    fun showDialog(title: String?, buttonText: String, message: String?, cancelable: Boolean) {
        if (!isAlive()) return
        AlertDialogHelper.create(context, title, message, buttonText).apply { setCancelable(cancelable) }.show()
    }

    /** A failed request: the progress closes and the error's message is shown. */
    open fun onFailure(error: Error) {
        if (!isAlive()) return hideProgress()
        hideLoading()
        val message = error.message ?: getString(R.string.something_went_wrong)
        AlertDialogHelper.create(context, getString(R.string.error), message, getString(R.string.ok)).show()
    }

    /** The toolbar's logo, as the station screens name it. */
    fun setActionBarIcon(iconId: Int) = setActionBarLogo(iconId)

    /** Brings the screen up to date; the main screen asks this when the session or a rental changed. */
    open fun refreshScreen() {}
}
