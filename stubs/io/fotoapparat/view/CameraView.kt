// Stand-in for the camera library fotoapparat (io.fotoapparat, not served here; the camera is a
// device this machine lacks): the view that shows the camera's live picture.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val preview = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    /** What the camera sees while it runs; nothing once it stops. */
    internal fun show(frame: Bitmap?) {
        preview.setImageBitmap(frame)
    }
}
