/*
 * Converts dp to unrounded pixels through TypedValue; with a null context it uses the system
 * resources' display metrics.
 */
package unnamed

import android.content.Context
import android.util.TypedValue

object DimensionUtils {
    fun dpToPx(context: Context?, dp: Int): Float {
        val metrics = (context?.resources ?: android.content.res.Resources.getSystem()).displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics)
    }
}
