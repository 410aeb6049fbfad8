/*
 * Inflates the membership number layout into itself and passes each text change of its validating
 * field to a single listener. The value, error display and visibility rule go through that field
 * or the shared settings.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R
import text.SimpleTextWatcher

/** The membership number of the partner club, asked for where the settings collect it. */
class MembershipNumberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only one listener is kept; setting a new one replaces the old one, and null stops the
     * updates.
     */
    private var changeListener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        // The layout is attached to this view, so field() can find the membership number field
        // afterwards.
        LayoutInflater.from(context).inflate(R.layout.membership_number_view, this, true)
        field().editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable reaches the listener as an empty string.
                changeListener?.invoke(s?.toString().orEmpty())
            }
        })
    }

    /**
     * Looked up again on every call rather than cached.
     */
    private fun field(): ValidatingEditText = findViewById(R.id.membership_number)

    val membershipNumber: String?
        get() = field().getText()

    fun setMembershipNumber(number: String) = field().setText(number)

    fun setErrorMessage(message: String?) = field().showError(message)

    fun shouldShowMembershipNumber(): Boolean = Lordedex.getInstance().settings.shouldCollectMembershipNumber

    /**
     * Returns the same setting as shouldShowMembershipNumber.
     */
    fun isMembershipNumberEnabled(): Boolean = shouldShowMembershipNumber()

    fun setOnMembershipNumberChangeListener(listener: ((String) -> Unit)?) {
        changeListener = listener
    }
}
