package unnamed

/** Told when ActivityUtils has loaded the promo app list. */
interface AppInfoListener {
    fun onAppInfoLoaded(appInfoArray: ArrayList<AppInfo>): Boolean
}
