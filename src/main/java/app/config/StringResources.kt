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
}
