package unnamed

/** Called when a kx main screen finishes: drops the app-wide ad and promo state. */
object AppLifecycleUtils {
    @JvmStatic
    fun release() {
        AdManager.release()
        ActivityUtils.release()
    }
}
