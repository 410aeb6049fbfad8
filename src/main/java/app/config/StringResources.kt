package app.config

import android.net.Uri

/** Text helpers for the strings that screens build. */
object StringResources {

    /** [url] with the characters that may not stand in a URL (spaces, non-ASCII) percent-encoded. */
    @JvmStatic
    fun encodeUrl(url: String): String = Uri.encode(url, "!#$&'()*+,/:;=?@[]~%-_.")

    /** A web address the backend sent, made openable: one without a scheme is taken as https. */
    @JvmStatic
    fun resolveUrl(url: String): String = if (url.contains("://")) url else "https://$url"

    /** A message the backend sent, which may carry markup, as plain text. */
    @JvmStatic
    fun formatMessage(message: String): String =
        androidx.core.text.HtmlCompat.fromHtml(message, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
}
