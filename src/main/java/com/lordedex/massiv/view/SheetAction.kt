package com.lordedex.massiv.view

import android.view.View
import androidx.annotation.StringRes

/** One extra button of an action sheet: its text, its analytics event and what it does. */
class SheetAction(
    @StringRes val textRes: Int,
    val analytic: String?,
    val action: (View) -> Any?
)
