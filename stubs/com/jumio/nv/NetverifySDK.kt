// Stand-in for the Jumio ID-verification SDK (com.jumio, a vendor SDK that no registry here
// serves, whose scans go to the vendor's servers). The SDK is created for an activity, set up with
// the document the scan is limited to, and its intent opens NetverifyActivity, which reads the
// barcode of the driver's licence held in front of the camera and hands back its data. The vendor's
// server-side verification, its data centre and the user reference play no part in the scan.
package com.jumio.nv

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.jumio.core.enums.JumioDataCenter
import com.jumio.core.exceptions.MissingPermissionException
import com.jumio.core.exceptions.PlatformNotSupportedException
import com.jumio.nv.data.document.NVDocumentType

class NetverifySDK private constructor(private var activity: Activity?) {

    private var country: String? = null
    private var documentTypes: List<NVDocumentType> = emptyList()

    fun setPreselectedCountry(country: String) {
        this.country = country
    }

    fun setPreselectedDocumentTypes(documentTypes: ArrayList<NVDocumentType>) {
        this.documentTypes = documentTypes
    }

    fun setEnableVerification(enable: Boolean) {}

    fun setEnableIdentityVerification(enable: Boolean) {}

    fun setUserReference(userReference: String) {}

    /** Opens the scan; its result comes back under [REQUEST_CODE] with [EXTRA_SCAN_DATA]. */
    val intent: Intent
        get() {
            val host = checkNotNull(activity) { "The SDK was destroyed." }
            return Intent(host, NetverifyActivity::class.java)
                .putExtra(NetverifyActivity.EXTRA_COUNTRY, country)
                .putExtra(NetverifyActivity.EXTRA_DOCUMENT_TYPES, documentTypes.map { it.name }.toTypedArray())
        }

    fun destroy() {
        activity = null
    }

    companion object {
        const val REQUEST_CODE = 200
        const val EXTRA_SCAN_DATA = "com.jumio.nv.NetverifySDK.EXTRA_SCAN_DATA"

        /** An SDK for [activity]; scanning needs a camera and the permission to use it. */
        @JvmStatic
        fun create(activity: Activity?, apiToken: String, apiSecret: String, dataCenter: JumioDataCenter): NetverifySDK {
            val host = checkNotNull(activity) { "No activity to scan from." }
            if (!host.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                throw PlatformNotSupportedException("This device has no camera.")
            }
            if (host.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw MissingPermissionException("The camera permission is missing.")
            }
            return NetverifySDK(host)
        }
    }
}
