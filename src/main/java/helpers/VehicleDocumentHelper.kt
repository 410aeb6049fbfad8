/*
 * Builds the acceptance text with a tappable link to the insurance document, and shows either the
 * document or a dialog saying there is none. confirmDocument only wires up the callback; the
 * caller chooses between showDocument with a URL and showNoDocument.
 */
package helpers

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.config.AlertDialogHelper
import com.lordedex.massiv.activity.BaseActivity
import com.toyotaconnected.share.R

/** The vehicle's insurance document: the checkbox text that opens it, and showing it. */
object VehicleDocumentHelper {

    /** [description] asks to accept the insurance document; its link runs [onDocumentClicked]. */
    @JvmStatic
    fun confirmDocument(context: Context, description: TextView, onDocumentClicked: () -> Unit) {
        val link = context.getString(R.string.vehicle_document_insurance)
        val text = SpannableString(context.getString(R.string.vehicle_document_accept, link))
        // The accept string must contain the link text, because indexOf gives the first place it
        // occurs and the span is set from there.
        val start = text.indexOf(link)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onDocumentClicked()
        }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        description.text = text
        // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive taps.
        description.movementMethod = LinkMovementMethod.getInstance()
    }

    @JvmStatic
    fun showDocument(activity: BaseActivity?, url: String) {
        // A null activity makes this call do nothing.
        activity?.openDocument(url)
    }

    @JvmStatic
    fun showNoDocument(activity: BaseActivity?) {
        // Without an activity no dialog is shown.
        activity ?: return
        AlertDialogHelper.create(activity, null, activity.getString(R.string.vehicle_document_missing), activity.getString(R.string.ok)).show()
    }
}
