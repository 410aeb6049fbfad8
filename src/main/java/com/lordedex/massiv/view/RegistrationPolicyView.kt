/*
 * Card that inflates the registration privacy layout and forwards both the option list and
 * decision reads to its embedded privacyOptions view. It keeps no state of its own.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import app.binding.RegistrationPrivacyPolicyBinding
import com.lordedex.api.impl.responses.PrivacyOption

class RegistrationPolicyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * The third argument attaches the inflated layout to this card straight away, so the views
     * exist once construction ends.
     */
    private val binding: RegistrationPrivacyPolicyBinding = RegistrationPrivacyPolicyBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun getPrivacyDecisions(): Map<PrivacyOption, Boolean> = binding.privacyOptions.getPrivacyDecisions()

    fun setPrivacyOptions(privacyOptions: List<PrivacyOption>) {
        binding.privacyOptions.setPrivacyOptions(privacyOptions)
    }
}
