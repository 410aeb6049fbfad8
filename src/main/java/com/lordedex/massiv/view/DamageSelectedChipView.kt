/*
 * Shows one selected damage entry as a closable chip whose text joins location, condition type,
 * sub-location and size, each localized through ChipTextFormatter. setData stores the model as the
 * chip's tag, and the close-icon handler reads that tag back to pass the model to
 * damageSelectedDeleteListener. Until setData has run, closing the chip reports nothing.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.ChipTextFormatter
import com.google.android.material.chip.Chip
import com.lordedex.massiv.model.VehicleIncidentUiModel
import com.toyotaconnected.share.R

class DamageSelectedChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface DeleteListener {
        fun onDelete(selectedDamageUiModel: VehicleIncidentUiModel)
    }

    var damageSelectedDeleteListener: DeleteListener? = null

    init {
        val view = inflate(context, R.layout.damage_selected_chip_view, this)
        // With a root given, inflate returns that root, so this sets this view's own params to
        // full width and content height.
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<Chip>(R.id.selectedChip).setOnCloseIconClickListener {
            onCloseClicked(it)
        }
    }

    private fun onCloseClicked(view: View) {
        // The tag check stops a close click before setData, when the tag is still null, from
        // reaching the listener.
        if (view is Chip && view.tag is VehicleIncidentUiModel) {
            if(damageSelectedDeleteListener != null) {
                damageSelectedDeleteListener?.onDelete(view.tag as VehicleIncidentUiModel)
            }
        }
    }

    fun setData(vehicleIncidentUiModel: VehicleIncidentUiModel) {
        // The info icon appears only when the description has non-blank text.
        if (!vehicleIncidentUiModel.description.isNullOrBlank()) {
            findViewById<ImageView>(R.id.infoIcon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.infoIcon).visibility = View.GONE
        }
        val sb = StringBuilder()
        val location = ChipTextFormatter.format(
            vehicleIncidentUiModel.locationI18nKey, context,
            vehicleIncidentUiModel.locationName
        )
        // Location and condition type each add a trailing ", " only when the formatter returns
        // non-empty text; null results are skipped.
        location?.let {
            if (it.isNotEmpty())
                sb.append("$it, ")
        }

        val conditionTypeText = ChipTextFormatter.format(
            vehicleIncidentUiModel.conditionTypeI18nKey, context,
            vehicleIncidentUiModel.conditionTypeName
        )
        conditionTypeText?.let {
            if (it.isNotEmpty())
                sb.append("$it, ")
        }

        val subLocation = ChipTextFormatter.format(
            vehicleIncidentUiModel.subLocationI18nKey, context,
            vehicleIncidentUiModel.subLocationName
        )
        val conditionSize = ChipTextFormatter.format(
            vehicleIncidentUiModel.sizeI18nKey, context,
            vehicleIncidentUiModel.sizeName
        )

        // The separator is only needed when a size follows the sub-location
        if (!subLocation.isNullOrEmpty()) {
            // Example: sub-location "Bumper" with size "Small" gives "Bumper, Small", while
            // "Bumper" alone is added with no comma.
            if (!conditionSize.isNullOrEmpty())
                sb.append("$subLocation, ")
            else
                sb.append(subLocation)
        }

        // Size is added without a separator, since the part before it already ends with one.
        if (!conditionSize.isNullOrEmpty()) {
            sb.append(conditionSize)
        }

        findViewById<Chip>(R.id.selectedChip).setText(sb.toString())
        // The tag is what onCloseClicked hands back to the delete listener.
        findViewById<Chip>(R.id.selectedChip).tag = vehicleIncidentUiModel
    }
}
