package app.config

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Builds the app's plain alerts. */
object AlertDialogHelper {

    /** A builder for an alert over [activity], for callers that set its texts and buttons. */
    @JvmStatic
    fun builder(activity: android.app.Activity?): AlertDialog.Builder = AlertDialog.Builder(activity!!)

    /** An alert with a title, a message and one button that closes it; a null text is left out. */
    @JvmStatic
    fun create(context: Context?, title: String?, message: String?, buttonText: String): AlertDialog {
        return AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /** An alert with up to two buttons; a null text or listener is left out. */
    @JvmStatic
    fun buildAlertDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeText: String?,
        negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .create()
}
