/*
 * Shows either a condition type or a size as one chip, depending on which setter ran last. Each
 * setter writes the localized text, stores the model in the chip's tag and shows the info icon for
 * reported entries. A click checks the tag's type to call onTypeSelected or onSizeSelected.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.ChipTextFormatter
import com.google.android.material.chip.Chip
import com.lordedex.massiv.model.VehicleConditionSizeUiModel
import com.lordedex.massiv.model.VehicleConditionTypeUiModel
import com.toyotaconnected.share.R

class DamageTypeAndSizeChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onSizeSelected(sizeUiModel: VehicleConditionSizeUiModel)
        fun onTypeSelected(typeUiModel: VehicleConditionTypeUiModel)
    }

    var damageTypeAndSizeChipListener: Listener? = null

    init {
        // The chip and info icon ids looked up below come from this layout.
        inflate(context, R.layout.damage_sub_location_size_chip, this)
        findViewById<Chip>(R.id.typeAndSizeChip).setOnClickListener {
            onChipClicked(it)
        }
    }

    private fun onChipClicked(view: View) {
        // The tag holds a single model, so calling setDamageTypeData after setDamageSizeData makes
        // later clicks report the type. With no setter called, the tag is null and a click does
        // nothing.
        if (view.tag is VehicleConditionTypeUiModel) {
            damageTypeAndSizeChipListener?.onTypeSelected(view.tag as VehicleConditionTypeUiModel)
        } else if (view.tag is VehicleConditionSizeUiModel) {
            damageTypeAndSizeChipListener?.onSizeSelected(view.tag as VehicleConditionSizeUiModel)
        }
    }

    /**
     * Replaces any type model held in the tag, along with the chip's text and icon state.
     */
    fun setDamageSizeData(vehicleConditionSizeUiModel: VehicleConditionSizeUiModel) {
        findViewById<Chip>(R.id.typeAndSizeChip).setText(
            ChipTextFormatter.format(
                vehicleConditionSizeUiModel.i18nKey, context,
                vehicleConditionSizeUiModel.name
            )
        )
        findViewById<Chip>(R.id.typeAndSizeChip).tag = vehicleConditionSizeUiModel
        findViewById<ImageView>(R.id.infoIcon).visibility =
            if (vehicleConditionSizeUiModel.isReported) View.VISIBLE else View.GONE
    }

    fun setDamageTypeData(vehicleConditionTypeUiModel: VehicleConditionTypeUiModel) {
        findViewById<Chip>(R.id.typeAndSizeChip).setText(
            ChipTextFormatter.format(
                vehicleConditionTypeUiModel.i18nKey, context,
                vehicleConditionTypeUiModel.name
            )
        )
        findViewById<Chip>(R.id.typeAndSizeChip).tag = vehicleConditionTypeUiModel
        // The icon follows isReported on every call, so reusing the chip for an unreported model
        // hides it again.
        findViewById<ImageView>(R.id.infoIcon).visibility =
            if (vehicleConditionTypeUiModel.isReported) View.VISIBLE else View.GONE

    }
}
