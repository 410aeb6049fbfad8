/*
 * Rewrites the field after each edit: only digits are kept, grouped in fours, and written back
 * with the cursor at the end when that differs, so 42424 becomes 4242 4.
 */
package formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Groups a card number in blocks of four digits as it is typed ("4242 4242 4242 4242"). */
class TextWatcherHelper(private val editText: EditText) : TextWatcher {

    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val digits = s.filter { it.isDigit() }
        val grouped = digits.chunked(4).joinToString(" ")
        if (grouped != s.toString()) {
            // replace fires afterTextChanged again; the flag makes that nested call return at
            // once.
            formatting = true
            s.replace(0, s.length, grouped)
            editText.setSelection(s.length)
            formatting = false
        }
    }
}
