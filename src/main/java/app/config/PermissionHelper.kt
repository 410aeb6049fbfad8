package app.config

import android.content.Context
import android.location.LocationManager
import com.lordedex.api.impl.utils.LocationUtil

/** Whether the app may read the device's location, and whether location is switched on. */
object PermissionHelper {

    @JvmStatic
    fun hasLocationPermission(context: Context?): Boolean =
        context != null && LocationUtil.checkLocationPermission(context)

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
