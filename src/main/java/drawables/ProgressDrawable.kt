/*
 * Draws a bar within its bounds: the whole rectangle in the track colour, then a rectangle from
 * the left edge, progress pixels wide, in the fill colour. For bounds 200 pixels wide,
 * updateProgress(250) stores 200 and fills all of it, while -5 stores 0.
 */
package drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.toyotaconnected.share.R
import org.joda.time.DateTime

/**
 * A track that fills from the left as progress (in pixels) grows. A new start time begins a new
 * run, from empty.
 */
class ProgressDrawable(context: Context) : Drawable() {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.progress_track) }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.progress_fill) }
    private var progress = 0
    var startTime: DateTime? = null
        private set

    fun setStartTime(startTime: DateTime) {
        this.startTime = startTime
        // Each new start time empties the bar until updateProgress is called again.
        progress = 0
        invalidateSelf()
    }

    fun updateProgress(progress: Int) {
        this.progress = progress.coerceIn(0, bounds.width())
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, trackPaint)
        // Drawn after the track, so the fill paints over it.
        canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(), (bounds.left + progress).toFloat(), bounds.bottom.toFloat(), fillPaint)
    }

    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        trackPaint.colorFilter = colorFilter
        fillPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
