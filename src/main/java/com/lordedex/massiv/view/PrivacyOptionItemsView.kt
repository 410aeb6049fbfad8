/*
 * Fills a container with one PrivacyOptionItemView per option and reads their checkbox states
 * back. setPrivacyOptions removes all existing rows before adding new ones, so calling it again
 * replaces the list rather than appending to it. getPrivacyDecisions walks the container's
 * children and maps each row's option to its current checked state.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.binding.PrivacyOptionItemsBinding
import com.lordedex.api.impl.responses.PrivacyOption

class PrivacyOptionItemsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : BaseCustomView(context, attrs, defStyleAttr, defStyleRes) {

    override fun inflateBinding() {
        binding = PrivacyOptionItemsBinding.inflate(LayoutInflater.from(context), this)
    }

    var privacyOptionChangeListener: ((Boolean) -> Unit)? = null

    fun setPrivacyOptions(privacyOptions: List<PrivacyOption>) {
        binding.optionItemsGroup.removeAllViews()
        if (privacyOptions.isNotEmpty()) {
            for (option in privacyOptions) {
                val policyOptionView = PrivacyOptionItemView(context)
                // The listener is copied when each row is created, so it must be set before
                // setPrivacyOptions; assigning it later does not reach rows that already exist.
                policyOptionView.privacyOptionChangeListener = privacyOptionChangeListener
                policyOptionView.policy = option
                binding.optionItemsGroup.addView(policyOptionView)
            }
        }
    }

    fun getPrivacyDecisions(): Map<PrivacyOption, Boolean> {
        val map = HashMap<PrivacyOption, Boolean>()
        with(binding.optionItemsGroup) {
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    // Children that are not option rows, and rows without a policy, are skipped. A
                    // later row whose option is equal as a map key overwrites the earlier entry.
                    if (getChildAt(i) is PrivacyOptionItemView) {
                        (getChildAt(i) as PrivacyOptionItemView).policy?.let {
                            map[it] = (getChildAt(i) as PrivacyOptionItemView).decision
                        }
                    }
                }
            }
        }
        return map
    }

    private lateinit var binding: PrivacyOptionItemsBinding
}
