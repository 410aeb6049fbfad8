/*
 * Stores SDK settings in a private SharedPreferences file named "SDK". Most string values are kept
 * separately for each vendor by putting the Vendor's string form in front of a fixed key suffix.
 * setup must run before any accessor, because prefs is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException. Every setter writes with commit, which blocks until the
 * value is on disk.
 */
package com.lordedex.api.impl.utils

import android.content.Context
import android.content.SharedPreferences
import com.lordedex.api.impl.enums.Vendor

object Prefs {
    const val SDK = "SDK"

    const val VENDOR_ID = "vendor_id"
    const val DEVICE_ID = "device_id"
    const val BLE_KEY = "ble_key"
    const val SDK_DEVICE_ID = "sdk_device_id"
    const val SDK_DEVICE_TOKEN = "sdk_device_token"

    const val RENTAL_ID = "rental_id"

    const val CUSTOMER_ID = "customer_id"

    /**
     * Assigned only by setup, and shared by every accessor below.
     */
    private lateinit var prefs: SharedPreferences

    fun setup(context: Context) {
        prefs = context.getSharedPreferences(SDK, Context.MODE_PRIVATE)
    }

    /**
     * Reads -1 when no customer id has been stored.
     */
    var customerId: Long
        get() = prefs.getLong(CUSTOMER_ID, -1)
        set(value) {
            prefs.edit().putLong(CUSTOMER_ID, value).commit()
        }

    /**
     * The key joins the vendor and the suffix with no separator, so a vendor whose string form is
     * FOO uses the key "FOOvendor_id". A missing value reads as an empty string rather than null.
     */
    fun getVEndorId(vendor: Vendor): String =
            prefs.getString("$vendor$VENDOR_ID", "") ?: ""

    fun setVendorId(vendor: Vendor, id: String) {
        prefs.edit().putString("$vendor$VENDOR_ID", id).commit()
    }


    fun getDeviceId(vendor: Vendor): String =
            prefs.getString("$vendor$DEVICE_ID", "") ?: ""

    fun setDeviceId(vendor: Vendor, id: String) {
        prefs.edit().putString("$vendor$DEVICE_ID", id).commit()
    }


    /**
     * Uses the same vendor-prefixed key scheme as the vendor and device ids, with the ble_key
     * suffix.
     */
    fun getBleKey(vendor: Vendor): String =
            prefs.getString("$vendor$BLE_KEY", "") ?: ""

    fun setBleKey(vendor: Vendor, id: String) {
        prefs.edit().putString("$vendor$BLE_KEY", id).commit()
    }


    fun setSdkDeviceId(vendor: Vendor) =
            prefs.getString("$vendor$SDK_DEVICE_ID", "") ?: ""

    fun setSdkDeviceToken(vendor: Vendor, id: String) {
        prefs.edit().putString("$vendor$SDK_DEVICE_TOKEN", id).commit()
    }

    fun setSdkDeviceToken(vendor: Vendor): String =
            prefs.getString("$vendor$SDK_DEVICE_TOKEN", "") ?: ""


    fun getRentalId(id: Long) =
            prefs.getLong(RENTAL_ID, -1)

    fun setentalId(id: Long) {
        prefs.edit().putLong(RENTAL_ID, id).commit()
    }
}
