/*
 * Decides whether an Android upgrade target is newer than the running app version and, when a
 * release date is given, already released. existsNewerVersion splits both versions on dots and
 * compares the numeric parts from left to right, with missing parts counted as 0. A non-numeric
 * part reports an error through the AnalyticsHandler and yields false.
 */
package com.lordedex.api.impl.utils

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.responses.UpgradeType
import java.util.Date

internal class AppUpgradeVerifier (private val analyticsHandler: AnalyticsHandler) {

    /**
     * A null or empty date counts as already released; otherwise the current date must be strictly
     * after the parsed date.
     */
    private fun isReleaseDatePassed(releaseDate: String?, currentDate: Date): Boolean {
        return if (releaseDate.isNullOrEmpty()) {
            true
        } else {
            currentDate.after(DateUtil.parse(releaseDate))
        }
    }
    /**
     * Pads the shorter version: for "2.1" position 2 gives 0, so "2.1" and "2.1.0" compare equal.
     */
    private fun parseVersionTokens(tokenPosition: Int, currentVersionTokens: List<String>): Int {
        return if (tokenPosition < currentVersionTokens.size) {
            currentVersionTokens[tokenPosition].toInt()
        } else {
            0
        }
    }

    fun existsNewerVersion(newVersion: UpgradeType, currentVersion: String, currentDate: Date): Boolean {
        val targetVersion = newVersion.appVersion

        if (targetVersion == null || newVersion.clientType != UpgradeType.ClientType.ANDROID) {
            return false
        }

        val applicationVersionParts = currentVersion.split(".")
        val targetVersionParts = targetVersion.split(".")
        val maxLength = Math.max(applicationVersionParts.size, targetVersionParts.size)

        if (maxLength > 0) {
            for (position in 0 until maxLength) {
                try {
                    val applicationVersionPart = parseVersionTokens(position, applicationVersionParts)
                    val targetVersionPart = parseVersionTokens(position, targetVersionParts)

                    // Example: current "1.9" against target "1.10" ties at 1, then 9 < 10 returns
                    // true once released. If the date has not passed, the loop continues but can
                    // only end in false.
                    if (applicationVersionPart < targetVersionPart && isReleaseDatePassed(newVersion.releaseDate, currentDate)) {
                        return true
                    } else if (applicationVersionPart > targetVersionPart) {
                        return false
                    }
                } catch (e: NumberFormatException) {
                    val data = AnalyticsData().apply { addEntry("target_version", targetVersion) }
                    analyticsHandler.sendAnalyticsError("upgrade_version", "upgrade_version", data)
                    return false
                }
            }
        }
        return false
    }
}
