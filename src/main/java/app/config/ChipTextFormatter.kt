package app.config

import android.content.Context

/**
 * Text of a damage chip: the app's string named by the backend's i18n key when the app has one,
 * otherwise the name the backend sent.
 */
object ChipTextFormatter {
    fun format(i18nKey: String?, context: Context, name: String?): String? {
        if (!i18nKey.isNullOrBlank()) {
            val resId = context.resources.getIdentifier(i18nKey, "string", context.packageName)
            if (resId != 0) {
                return context.getString(resId)
            }
        }
        return name
    }
}
