package resources

import android.content.Context

/** The app's texts, for classes that hold no context of their own. */
class ResourceProvider(private val context: Context) {
    fun getString(resId: Int): String = context.getString(resId)
}
