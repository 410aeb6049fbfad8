package com.lordedex.massiv.fragment

import android.app.Dialog
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.config.AlertDialogHelper
import app.config.DialogFactory
import butterknife.Unbinder
import com.lordedex.api.interfaces.Error
import com.toyotaconnected.share.R

/** Base of the app's dialogs: a progress screen while a request runs, and error reporting. */
open class BaseDialogFragment : DialogFragment() {

    private var progressDialog: Dialog? = null

    /** The view bindings of a subclass that binds its views with ButterKnife; released with the views. */
    @JvmField
    protected var unbinder: Unbinder? = null

    /** Reports a failed request as a toast and an alert, once the progress screen is closed. */
    protected val errorWithToastAndDialog: (Error) -> Unit = { error ->
        if (isSafeToUpdate()) {
            hideProgress()
            val message = error.message ?: getString(R.string.something_went_wrong)
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            AlertDialogHelper.create(context, getString(R.string.error), message, getString(R.string.ok)).show()
        }
    }

    override fun onDestroyView() {
        hideProgress()
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    fun showProgress(messageId: Int) {
        hideProgress()
        progressDialog = DialogFactory.createTitleDialog(context, messageId).also { it.show() }
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** True while the dialog is attached to a live activity, so its views may be touched. */
    fun isSafeToUpdate(): Boolean {
        val host = activity
        return isAdded && !isRemoving && host != null && !host.isFinishing
    }
}
