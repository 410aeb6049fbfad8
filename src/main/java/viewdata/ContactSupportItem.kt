package viewdata

import android.graphics.drawable.Drawable

/** One way to reach customer support, as a row of the contact-support list shows it. */
data class ContactSupportItem(
    val title: String?,
    val icon: Drawable?
)
