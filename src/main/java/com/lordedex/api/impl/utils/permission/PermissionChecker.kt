/*
 * Reports whether the app holds a given Android permission by asking ContextCompat about the
 * wrapped context.
 */
package com.lordedex.api.impl.utils.permission

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

internal class PermissionChecker(private val context: Context) {

    /**
     * check if permission is granted
     */
    fun checkPermission(permission: String): Boolean {
        // Any status other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
        return (
                ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
                )
    }
}
