/*
 * Shows one vehicle-condition sub-location as a tappable chip. setChipData sets the localized
 * text, stores the model as the chip's tag and shows the info icon for reported entries. onClick
 * passes that tag to the registered ClickListener, dropping taps that come too soon after the last
 * accepted one.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.ChipTextFormatter
import com.google.android.material.chip.Chip
import com.lordedex.massiv.model.VehicleConditionSubLocationUiModel
import com.toyotaconnected.share.R

class DamageSubLocationChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var clickListener: ClickListener? = null
    /**
     * Set to elapsedRealtime of the last accepted tap; it starts at 0, so the first tap passes
     * once the device has been up longer than a second.
     */
    private var lastClickTime: Long = 0

    init {
        inflate(context, R.layout.damage_type_chip_view, this)
        findViewById<Chip>(R.id.subLocationChip).setOnClickListener(this)
    }


    interface ClickListener {
        fun onChipClick(vehicleConditionSubLocationUiModel: VehicleConditionSubLocationUiModel)
    }

    fun setDamageSubLocationChipClickListener(damageSubLocationChipClickListener: ClickListener) {
        clickListener = damageSubLocationChipClickListener
    }

    override fun onClick(v: View?) {
        // Only the chip gets this listener, and the tag check ignores taps that come before
        // setChipData.
        if (v is Chip && v.tag is VehicleConditionSubLocationUiModel) {
            // Ignore repeated taps within one second
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                return
            // Only accepted taps move the timestamp: taps at 5000, 5600 and 6100 ms are accepted,
            // ignored and accepted, since 6100 − 5000 = 1100.
            lastClickTime = SystemClock.elapsedRealtime()
            // With no listener set, the tap is still counted for the throttle but calls nothing.
            clickListener?.onChipClick(v.tag as VehicleConditionSubLocationUiModel)
        }
    }

    fun setChipData(chipData: VehicleConditionSubLocationUiModel) {
        findViewById<Chip>(R.id.subLocationChip).setText(
            ChipTextFormatter.format(
                chipData.i18nKey, context,
                chipData.name
            )
        )
        findViewById<Chip>(R.id.subLocationChip).tag = chipData
        findViewById<ImageView>(R.id.infoIcon).visibility =
            if (chipData.isReported) View.VISIBLE else View.GONE
    }
}
