/*
 * Keeps resource ids from the imported package's R class as read-only properties. They are all
 * read once, when the object is first used, and never change after that.
 */
package app.ui

import com.toyotaconnected.share.R

/** The views of the place search sheet that its code looks up. */
object ViewIds {
    val rvPredictions = R.id.rvPredictions
    val tvNoResults = R.id.tvNoResults
    val tvEnableLocationTitle = R.id.tvEnableLocationTitle
    val tvEnableLocationSubtitle = R.id.tvEnableLocationSubtitle
    val tvCurrentLocation = R.id.tvCurrentLocation
    val etLocation = R.id.etLocation
    val scrollView = R.id.scrollView
    val scrolledHeader = R.id.scrolledHeader
    val topHeader = R.id.topHeader
    val currentLocationLayout = R.id.currentLocationLayout
    val ivCurrentLocation = R.id.ivCurrentLocation
    val llClose = R.id.llClose
}
