/*
 * Turns colour ints into tinted drawables and single-colour ColorStateLists, with no shared state
 * between the two functions.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object ColorTool {
    /** The drawable [resId] tinted with the colour int [color]. */
    fun tintedDrawable(context: Context, resId: Int, color: Int): Drawable? {
        val d = ContextCompat.getDrawable(context, resId) ?: return null
        // mutate() before tinting keeps the tint from spreading to other drawables loaded from the
        // same resource, which share constant state.
        return DrawableCompat.wrap(d.mutate()).also { DrawableCompat.setTint(it, color) }
    }

    fun wrapColor(color: Int): ColorStateList = ColorStateList.valueOf(color)
}
