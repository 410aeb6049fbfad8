package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/** The column of buttons on an action sheet. */
class ActionButtonsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        /** Gives buttons made in code the sheet's look: full width, [background], white text. */
        fun styleButtons(context: Context, buttons: List<Button>, background: Int) {
            buttons.forEach {
                it.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.setBackgroundResource(background)
                it.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            }
        }
    }
}
