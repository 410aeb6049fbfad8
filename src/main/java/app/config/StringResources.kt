package app.config

/** Text the app builds from backend values. */
object StringResources {
    /** A web address the backend sent, made openable: one without a scheme is taken as https. */
    @JvmStatic
    fun resolveUrl(url: String): String = if (url.contains("://")) url else "https://$url"
}
