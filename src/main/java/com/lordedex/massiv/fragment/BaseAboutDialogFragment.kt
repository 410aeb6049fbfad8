/*
 * Base fragment that owns a loading dialog and reports API errors in an alert. It registers with
 * ErrorHelper while resumed and unregisters on pause, so only the visible fragment reacts to
 * errors. Subclasses can attach errorObserver to a source of Error values, which ends in
 * showError.
 */
package com.lordedex.massiv.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.config.AlertDialogHelper
import app.config.ApiErrorMessageHelper
import app.config.DialogFactory
import error.ErrorHelper
import com.lordedex.api.interfaces.Error
import com.toyotaconnected.share.R

open class BaseAboutDialogFragment : BaseFragment(), ErrorHelper.Listener {

    protected val errorObserver = Observer<Error> { error ->
        showError(error)
    }

    /**
     * Closes the loading dialog first so it does not sit behind the alert; a null error or a
     * missing context only dismisses.
     */
    override fun showError(error: Error?) {
        dialog?.dismiss()
        if (error != null) {
            context?.let { ctx ->
                val title = getString(R.string.error)
                val message = ApiErrorMessageHelper.getErrorMessage(
                    ctx, error,
                    ApiErrorMessageHelper.Callback()
                )
                val label = getString(R.string.ok)
                AlertDialogHelper.create(ctx, title, message, label).show()
            }
        }
    }

    protected var dialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Created after the parent view exists, so subclasses can show it from onViewCreated
        // onward.
        dialog = DialogFactory.createLoadingDialog(context)
        return view
    }

    override fun onPause() {
        dialog?.dismiss()
        ErrorHelper.unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ErrorHelper.register(this)
    }

    override fun getScreenName(): String? = null
}
