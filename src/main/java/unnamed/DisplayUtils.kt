/*
 * Whole-pixel dp conversion through DimensionUtils, truncating the fraction, so 2.9 px becomes 2.
 */
package unnamed

import android.content.Context

class DisplayUtils {
    companion object {
        fun dpToPx(context: Context, dp: Int): Int = DimensionUtils.dpToPx(context, dp).toInt()
    }
}
