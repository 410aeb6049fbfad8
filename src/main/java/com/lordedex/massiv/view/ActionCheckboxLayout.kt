package com.lordedex.massiv.view

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

/** A checkbox with a description beside it, for what a sheet asks the customer to accept. */
class ActionCheckboxLayout(context: Context) : LinearLayout(context) {

    fun interface Listener {
        fun onCheckedChanged(checked: Boolean)
    }

    private val checkBox = CheckBox(context)
    val description = TextView(context)

    init {
        orientation = HORIZONTAL
        addView(checkBox)
        addView(description)
    }

    fun setListener(listener: Listener) {
        checkBox.setOnCheckedChangeListener { _, checked -> listener.onCheckedChanged(checked) }
    }
}
