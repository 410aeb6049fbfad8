package com.lordedex.massiv.fragment

import android.graphics.drawable.Drawable

/** One row of the about list: the page it opens, its title and its icon. */
data class TwoTextSource(val url: String?, val title: String?, val icon: Drawable?)
