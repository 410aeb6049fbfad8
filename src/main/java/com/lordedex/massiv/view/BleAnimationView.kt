/*
 * playAnimation starts two rings on the same endless scale-and-fade pulse, the second starting
 * half a period after the first. stopAnimation clears and hides both rings. The icon is set
 * separately through setImage.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import app.binding.BleAnimationViewBinding

/**
 * The Bluetooth state icon of a vehicle card. While the car key is connected, two rings pulse out
 * from behind the icon one after the other.
 */
class BleAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = BleAnimationViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setImage(resId: Int) {
        binding.bleImageId.setImageResource(resId)
    }

    fun playAnimation() {
        pulse(binding.bleAnimBg1, 0L)
        // With a 1600 ms period the second ring starts 800 ms after the first, so the two pulses
        // stay half a cycle apart.
        pulse(binding.bleAnimBg2, PULSE_DURATION_MS / 2)
    }

    fun stopAnimation() {
        binding.bleAnimBg1.clearAnimation()
        binding.bleAnimBg2.clearAnimation()
        // The rings are hidden after clearing, because a cleared ring would otherwise stay visible
        // at full size and opacity.
        binding.bleAnimBg1.visibility = View.INVISIBLE
        binding.bleAnimBg2.visibility = View.INVISIBLE
    }

    private fun pulse(ring: View, startOffset: Long) {
        // Passing true makes both child animations share the set's interpolator.
        val pulse = AnimationSet(true).apply {
            addAnimation(
                ScaleAnimation(
                    1f, PULSE_SCALE, 1f, PULSE_SCALE,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                ).apply { repeatCount = Animation.INFINITE }
            )
            // Each child repeats forever by itself, while the set's duration applies to both.
            addAnimation(AlphaAnimation(1f, 0f).apply { repeatCount = Animation.INFINITE })
            duration = PULSE_DURATION_MS
            // The start time is now plus the offset, which delays the second ring.
            startTime = AnimationUtils.currentAnimationTimeMillis() + startOffset
        }
        ring.visibility = View.VISIBLE
        // The animation is set rather than started so that the start time above is kept;
        // invalidate makes the ring draw and begin.
        ring.animation = pulse
        ring.invalidate()
    }

    private companion object {
        const val PULSE_DURATION_MS = 1600L
        const val PULSE_SCALE = 1.8f
    }
}
