package app.config

import android.Manifest
import android.content.Context
import android.location.LocationManager
import androidx.fragment.app.Fragment
import com.lordedex.api.impl.utils.LocationUtil
import com.toyotaconnected.share.R
import pub.devrel.easypermissions.EasyPermissions

/**
 * Whether the app may read the device's location, and whether location is switched on; whether it
 * may use the camera, and asking for it.
 */
object PermissionHelper {

    @JvmStatic
    fun hasLocationPermission(context: Context?): Boolean =
        context != null && LocationUtil.checkLocationPermission(context)

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** The request code of the camera permission; screens re-run their @AfterPermissionGranted step with it. */
    const val CAMERA_REQUEST_CODE = 19

    @JvmStatic
    fun hasPermission(context: Context?): Boolean =
        context != null && EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)

    /** Asks for the camera for [fragment]; the answer comes back to the fragment under [CAMERA_REQUEST_CODE]. */
    @JvmStatic
    fun requestPermission(fragment: Fragment, context: Context) {
        EasyPermissions.requestPermissions(fragment, context.getString(R.string.camera_permission_rationale), CAMERA_REQUEST_CODE, Manifest.permission.CAMERA)
    }
}
