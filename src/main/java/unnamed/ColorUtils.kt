/*
 * Two identical lookups from a colour resource id to a colour int through ContextCompat;
 * ColorUtils and ThemeUtils differ only in name.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

object ColorUtils {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}

object ThemeUtils {
    @JvmStatic
    fun color(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}
