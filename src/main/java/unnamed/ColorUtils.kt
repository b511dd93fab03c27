package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object ColorUtils {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}

object ThemeUtils {
    @JvmStatic
    fun color(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)
}

object ResourceCompat {
    @JvmStatic
    fun getColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)
}
