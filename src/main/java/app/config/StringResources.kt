package app.config

/** Text the app builds from backend values. */
object StringResources {
    /** A web address the backend sent, made openable: one without a scheme is taken as https. */
    @JvmStatic
    fun resolveUrl(url: String): String = if (url.contains("://")) url else "https://$url"

    /** A message the backend sent, which may carry markup, as plain text. */
    @JvmStatic
    fun formatMessage(message: String): String =
        androidx.core.text.HtmlCompat.fromHtml(message, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
}
