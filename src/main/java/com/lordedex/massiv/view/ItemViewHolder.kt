package com.lordedex.massiv.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView holder for one item view of type [V]. */
open class ItemViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
