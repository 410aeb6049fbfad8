@file:JvmName("ButtonTextHelper")

package config

import android.content.Context
import android.widget.Button
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import com.lordedex.api.interfaces.Lordedex

/**
 * The reserve button's text: [businessTextRes] while the business profile is active and
 * [businessTextAllowed], else [textRes].
 */
fun Button.setReserveText(context: Context, businessTextRes: Int, textRes: Int, businessTextAllowed: Boolean) {
    val lordedex = Lordedex.getInstance()
    val business = businessTextAllowed && lordedex.isCustomerLoggedIn() &&
        ProfileModeManager(ApplicationHelper.getInstance(context), lordedex).isBusinessProfile
    text = context.getString(if (business) businessTextRes else textRes)
}
