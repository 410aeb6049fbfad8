package app.config

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Shows and hides the soft keyboard. */
object KeyboardHelper {

    /** Closes the keyboard that [view] opened. */
    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /** Opens the soft keyboard on [view]; nothing without a view. */
    fun showKeyboard(context: Context, view: View?) {
        if (view == null) return
        view.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Tells [screen] when a text field inside [view] gains focus, or when focus leaves the text fields. */
    fun registerKeyboardListener(view: View, screen: SearchScreen) {
        view.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            if (newFocus is EditText) {
                screen.onSearchFocusChanged(true)
            } else if (oldFocus is EditText) {
                screen.onSearchFocusChanged(false)
            }
        }
    }
}
