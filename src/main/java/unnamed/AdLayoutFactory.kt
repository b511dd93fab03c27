/*
 * Builds an empty LinearLayout that fills the width and wraps its height; the instance method just
 * forwards to the companion.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout

/** Makes the empty container a banner would go in. */
open class AdLayoutFactory {
    fun createLayout(activity: Activity): LinearLayout? = create(activity)

    companion object {
        fun create(activity: Activity): LinearLayout = LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
