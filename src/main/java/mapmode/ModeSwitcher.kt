package mapmode

import map.MapPresenter

/** Hands the home map from one mode's presenter to the next. */
object ModeSwitcher {
    /** The outgoing presenter stops; the incoming one (re)starts. */
    @JvmStatic
    fun replace(old: MapPresenter?, new: MapPresenter?) {
        if (old != null && old !== new) old.stop()
        new?.start()
    }
}
