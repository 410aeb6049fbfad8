package com.lordedex.massiv.fragment

/** The rental's place on the map and its access code, as the rental sheets ask for them. */
interface RentalInfo {
    /** Back to the user's position on the map. */
    fun recenterMap()

    /** The gate's access code or QR scanner. */
    fun onGateCodeSelected()
}
