package unnamed

import android.content.Context

object PromotionConfig {
    fun isGiftEnabled(context: Context): Boolean = PromotionManager.gifts.isNotEmpty()
}
