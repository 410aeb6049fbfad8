package rd

import android.text.Editable
import android.text.TextWatcher

/** Base watcher of a date field; the field overrides afterTextChanged. */
open class DateTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
