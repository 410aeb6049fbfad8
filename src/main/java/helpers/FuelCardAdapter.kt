package helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens pages outside the app (the credit purchase page) in the phone's browser. */
class FuelCardAdapter private constructor(private val context: Context) {

    fun openUrl(activity: Activity?, url: String) {
        (activity ?: context).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    companion object {
        @JvmStatic
        fun get(context: Context?): FuelCardAdapter = FuelCardAdapter(context!!.applicationContext)
    }
}
