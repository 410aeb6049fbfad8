package app.config

import android.net.Uri

/** Text helpers for the strings that screens build. */
object StringResources {

    /** [url] with the characters that may not stand in a URL (spaces, non-ASCII) percent-encoded. */
    @JvmStatic
    fun encodeUrl(url: String): String = Uri.encode(url, "!#$&'()*+,/:;=?@[]~%-_.")
}
