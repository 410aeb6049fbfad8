package app.config

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan

/** Builds a text whose link part reacts to taps. */
class LinkTextBuilder {

    /** [text] followed by [linkText], which [span] makes clickable. */
    fun build(text: String, linkText: String, span: ClickableSpan): CharSequence {
        val full = if (text.isEmpty()) linkText else "$text $linkText"
        val start = full.length - linkText.length
        return SpannableString(full).apply {
            setSpan(span, start, full.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
