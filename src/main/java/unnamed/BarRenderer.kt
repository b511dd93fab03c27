/*
 * Turns a byte array of FFT data into 32 translucent white bars rising from the bottom edge; each
 * render call draws one frame.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.hypot
import kotlin.math.min

/** Draws FFT magnitudes as bottom-aligned bars; each bar fills [fillRatio] of its slot's width. */
class BarRenderer {
    private var fillRatio = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(160, 255, 255, 255) }

    fun setFillRatio(ratio: Float) {
        fillRatio = ratio
    }

    fun render(canvas: Canvas, fft: ByteArray?, width: Int, height: Int, scale: Float) {
        if (fft == null || width <= 0) return
        val slot = width / BARS.toFloat()
        for (i in 0 until BARS) {
            // Bytes 0 and 1 are skipped; bar i reads bytes k and k+1 as one complex pair, and a
            // short array ends the row early.
            val k = 2 * i + 2
            if (k + 1 >= fft.size) break
            // Bytes 64 and 0 at scale 1 on a 200 px canvas give 100 px; heights are capped at the
            // canvas height.
            val h = min(height.toFloat(), height * scale * hypot(fft[k].toFloat(), fft[k + 1].toFloat()) / 128f)
            // The bar is centred in its slot: a 320 px width gives 10 px slots, and a ratio of 0.6
            // makes a 6 px bar starting 2 px in.
            val left = i * slot + slot * (1 - fillRatio) / 2
            canvas.drawRect(left, height - h, left + slot * fillRatio, height.toFloat(), paint)
        }
    }

    companion object {
        private const val BARS = 32
    }
}
