package rd

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Base watcher of a validating field's [editText]; the field overrides afterTextChanged. */
open class ValidatingTextWatcher(protected val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
