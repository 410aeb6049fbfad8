package screens

/** A screen whose content sits in a bottom sheet that can be hidden (the home screen). */
interface BottomSheetHost {
    fun setBottomSheetVisible(visible: Boolean)
}
