package unnamed

import android.os.SystemClock
import android.view.View

/** Click listener that ignores repeated clicks within 500 ms (they go to [onFastClick]). */
abstract class ClickHandler : View.OnClickListener {
    private var lastClick = -FAST_CLICK_MS

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < FAST_CLICK_MS) {
            onFastClick()
        } else {
            lastClick = now
            onValidClick()
        }
    }

    abstract fun onValidClick()

    abstract fun onFastClick()

    private companion object {
        const val FAST_CLICK_MS = 500L
    }
}
