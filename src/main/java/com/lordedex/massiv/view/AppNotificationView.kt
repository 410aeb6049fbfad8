/*
 * Inflates its layout into itself in the constructor and exposes the ok button, so the holder
 * decides what closing does. setImage loads the picture from a URL with Picasso.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.squareup.picasso.Picasso
import com.toyotaconnected.share.R

/** A geofence notification: its picture and the button that closes it. */
class AppNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val image: ImageView
    val okButton: DebouncingButton

    init {
        orientation = VERTICAL
        // attachToRoot is true, so the layout's views become children of this LinearLayout, which
        // the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.app_notification_view, this, true)
        image = findViewById(R.id.app_notification_image)
        okButton = findViewById(R.id.app_notification_ok)
    }

    fun setImage(url: String) {
        // An empty URL leaves the current picture as it is.
        if (url.isNotEmpty()) Picasso.with(context).load(url).into(image)
    }
}
