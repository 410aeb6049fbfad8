package helpers

import android.content.Context
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.toyotaconnected.share.R

/** The texts that tell a business customer who pays, and whether the connection allows renting now. */
class BusinessHelper(private val entity: BusinessEntity?) {

    fun getTitle(context: Context, isOnline: Boolean): String =
        if (isOnline) entity?.name ?: context.getString(R.string.business_profile_title) else context.getString(R.string.offline_error_title)

    fun getMessage(context: Context, isOnline: Boolean): String =
        if (isOnline) context.getString(R.string.business_profile_message, entity?.name ?: "") else context.getString(R.string.offline_error_body)

    fun getButtonText(): String = "OK"
}
