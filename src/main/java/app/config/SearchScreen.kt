package app.config

/** A screen built around a search field, told when the field gains or loses focus. */
interface SearchScreen {
    fun onSearchFocusChanged(hasFocus: Boolean)
}
