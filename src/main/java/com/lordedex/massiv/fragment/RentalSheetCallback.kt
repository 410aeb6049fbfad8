package com.lordedex.massiv.fragment

/** The home screen's sheet, as the map and rental views drive it. */
interface RentalSheetCallback {
    /** Folds the vehicle selection sheet to its collapsed height. */
    fun collapseContainer()
}
