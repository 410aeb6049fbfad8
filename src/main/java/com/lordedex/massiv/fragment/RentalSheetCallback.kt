package com.lordedex.massiv.fragment

/**
 * What the home screen's bottom sheet (reservation and live rental content) and its map ask of
 * the screen that hosts them.
 */
interface RentalSheetCallback {
    /** The damage button: report damage, then refresh the reservation sheet. */
    fun requestRefresh()

    /** The damage button of a live rental: report damage, then refresh the rental sheet. */
    fun requestRentalRefresh()

    /** The QR code that opens the parking gate. */
    fun onGateCodeSelectedByButton()

    fun resetBottomSheet()

    fun onLockUnlockRequested()

    fun onEndRentalClicked()

    /** The start-drive sheet, before the first unlock of a reserved vehicle. */
    fun onSheetHidden(isReservation: Boolean)

    /** Cancel the reservation. */
    fun onCancel()

    /** The sheet slid; [value] is the height of the sheet now shown over the map. */
    fun onSheetSlide(value: Float)

    /** Collapse the vehicle selection. */
    fun collapseContainer()
}
