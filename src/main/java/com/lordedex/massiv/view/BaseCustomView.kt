package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the custom views that inflate their own layout: [inflateBinding] runs from the
 * constructor, so the views are in place before the subclass is used.
 */
abstract class BaseCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        inflateBinding()
    }

    protected abstract fun inflateBinding()
}
