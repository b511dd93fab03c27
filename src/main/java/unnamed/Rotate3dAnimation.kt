package unnamed

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * A 600 ms flip about the vertical axis through (centerX, centerY): it turns the view edge-on by
 * the halfway point (where the listener swaps the content) and back, forward or backward.
 */
class Rotate3dAnimation(private val centerX: Float, private val centerY: Float, private val forward: Boolean) : Animation() {
    fun interface OnProgressListener {
        fun onProgress(interpolatedTime: Float)
    }

    private val camera = Camera()
    private var listener: OnProgressListener? = null

    init {
        duration = 600
    }

    fun setOnProgressListener(listener: OnProgressListener?) {
        this.listener = listener
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        listener?.onProgress(interpolatedTime)
        var degrees = 180f * interpolatedTime
        if (interpolatedTime > 0.5f) degrees -= 180f
        if (!forward) degrees = -degrees
        val matrix = t.matrix
        camera.save()
        camera.translate(0f, 0f, 300f * (0.5f - Math.abs(interpolatedTime - 0.5f)))
        camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }
}
