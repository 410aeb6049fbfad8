/*
 * A card that fills an inflated privacy-option list with the options not marked hidden. It takes a
 * snapshot of the decisions right after the options are set. On each option change it tells its
 * listener whether the current decisions differ from that snapshot.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import com.lordedex.api.impl.responses.PrivacyOption
import com.toyotaconnected.share.R

class SettingsPolicyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private var policyChangeListener: ((Boolean) -> Unit)? = null
    private var savedDecisions: Map<PrivacyOption, Boolean>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.settings_policy_card, this, true)
    }

    fun getPrivacyDecisions(): Map<PrivacyOption, Boolean>? {
        val privacyOptionItemsView: PrivacyOptionItemsView? = findViewById(R.id.privacy_option_items)
        return privacyOptionItemsView?.getPrivacyDecisions()
    }

    fun setOnPolicyChangeListener(l: ((Boolean) -> Unit)?) {
        this.policyChangeListener = l
    }

    fun setPrivacyOptions(privacyOptions: List<PrivacyOption>) {
        // Reports whether the current decisions differ from the ones shown initially
        findViewById<PrivacyOptionItemsView>(R.id.privacy_option_items)?.privacyOptionChangeListener = {
            policyChangeListener?.invoke(
                savedDecisions != findViewById<PrivacyOptionItemsView>(R.id.privacy_option_items)?.getPrivacyDecisions()
            )
        }
        findViewById<PrivacyOptionItemsView>(R.id.privacy_option_items)?.setPrivacyOptions(
            privacyOptions.filter { !it.hidePrivacyOption }
        )
        // The snapshot is read back from the child after it is filled, so comparisons start from
        // the shown state. An equal map later reports false and any difference reports true.
        savedDecisions = findViewById<PrivacyOptionItemsView>(R.id.privacy_option_items)?.getPrivacyDecisions()
    }
}
