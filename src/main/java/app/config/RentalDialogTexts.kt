/*
 * Supplies the title, icon and message of the note for switching between personal and business
 * rentals from string resources. The isBusiness flag picks the business or personal text, and the
 * business message names the entity passed at construction.
 */
package app.config

import android.content.Context
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.toyotaconnected.share.R

/** The texts of the note shown when the customer switches between personal and business rentals. */
class RentalDialogTexts(private val businessEntity: BusinessEntity?) {

    fun getTitle(context: Context?, isBusiness: Boolean): String =
        context?.getString(if (isBusiness) R.string.profile_switched_business_title else R.string.profile_switched_personal_title).orEmpty()

    fun getIcon(): Int = R.drawable.ic_profile_active

    fun getMessage(context: Context?, isBusiness: Boolean): String = when {
        // Without a context the message is empty, just as the title becomes empty through orEmpty
        // when the context is null.
        context == null -> ""
        // A null entity or a null name fills the message's placeholder with an empty text.
        isBusiness -> context.getString(R.string.profile_switched_business_message, businessEntity?.name.orEmpty())
        else -> context.getString(R.string.profile_switched_personal_message)
    }
}
