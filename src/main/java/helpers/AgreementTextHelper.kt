package helpers

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.toyotaconnected.share.R

/** The text beside an agreement checkbox: "I agree to" and a link per policy document, which [onOpen] opens. */
object AgreementTextHelper {

    /**
     * The documents of no market go to [memberText], those of a market to [marketText]; [onOpen] gets
     * the context, the document's title and its address.
     */
    fun bindAgreementLinks(
        context: Context,
        documents: List<PrivacyPolicyDocument>,
        memberText: TextView,
        marketText: TextView,
        onOpen: (Context?, String?, String?) -> Unit?
    ) {
        bind(context, documents.filter { it.marketId == null }, memberText, onOpen)
        bind(context, documents.filter { it.marketId != null }, marketText, onOpen)
    }

    private fun bind(context: Context, documents: List<PrivacyPolicyDocument>, textView: TextView, onOpen: (Context?, String?, String?) -> Unit?) {
        if (documents.isEmpty()) return
        val text = SpannableStringBuilder(context.getString(R.string.agreement_text_prefix)).append(' ')
        documents.forEachIndexed { index, document ->
            if (index > 0) text.append(if (index == documents.size - 1) context.getString(R.string.agreement_text_last_separator) else ", ")
            val start = text.length
            text.append(document.documentTitle ?: document.documentUrl.orEmpty())
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onOpen(widget.context, document.documentTitle, document.documentUrl)
                }
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
