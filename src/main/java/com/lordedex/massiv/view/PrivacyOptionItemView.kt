/*
 * Shows one privacy option as a checkbox with a description whose web addresses become links. It
 * reports checkbox changes to an optional callback. Assigning policy copies the option's
 * description and default checked state into the views. The checked listener is attached only
 * after the state is written, so the first assignment does not trigger the callback.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import app.binding.PrivacyPolicyItemBinding
import com.lordedex.api.impl.responses.PrivacyOption

class PrivacyOptionItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr, defStyleRes) {

    override fun inflateBinding() {
        binding = PrivacyPolicyItemBinding.inflate(LayoutInflater.from(context), this)
    }

    var privacyOptionChangeListener: ((Boolean) -> Unit)? = null

    var policy: PrivacyOption? = null
        set(value) {
            field = value
            value?.let {
                description = it.description
                decision = it.checkboxDisplayDefault
            }
        }

    // Reports whether the new checkbox state equals the option's default state
    private fun onDecisionChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Without a policy this reports false. Example: with a default of true, unchecking reports
        // false and checking again reports true.
        privacyOptionChangeListener?.invoke((policy != null) && (policy!!.checkboxDisplayDefault == isChecked))
    }

    var decision: Boolean
        get() = binding.policyCheckbox.isChecked
        private set(value) {
            binding.policyCheckbox.isChecked = value
            binding.policyCheckbox.setOnCheckedChangeListener(this::onDecisionChanged)
        }

    private var description: String?
        get() = binding.policyDescription.text.toString()
        set(text) {
            binding.policyDescription.text = text
            // Links are added after each text change because they are detected on the text the
            // view holds at that moment.
            Linkify.addLinks(binding.policyDescription, Linkify.WEB_URLS)
        }

    private lateinit var binding: PrivacyPolicyItemBinding
}
