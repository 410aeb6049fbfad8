package app.config

/** XML namespaces of layout attributes read straight from an AttributeSet. */
object XmlNamespaces {
    const val ANDROID = "http://schemas.android.com/apk/res/android"
}
