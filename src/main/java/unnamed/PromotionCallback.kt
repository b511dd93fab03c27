package unnamed

import java.util.ArrayList

/** Host feedback (vibration) and gift list calls. */
interface PromotionCallback {
    fun vibrate()
    fun setVibrationEnabled(enabled: Boolean)
    fun onGiftsLoaded(files: ArrayList<GiftItem>): Boolean
}
