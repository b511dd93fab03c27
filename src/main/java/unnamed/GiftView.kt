package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The header's gift button, tinted with the theme's icon colour. */
class GiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setGiftColor(color: Int) = setColorFilter(color)
}
