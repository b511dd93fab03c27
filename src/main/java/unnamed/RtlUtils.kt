package unnamed

import android.text.TextUtils
import android.view.View
import java.util.Locale

object RtlUtils {
    /** Whether the current locale lays text out right to left. */
    @JvmStatic
    fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
