package unnamed

/** AdManager's callback; each caller overrides the one event it waits for. */
abstract class AdCallback {
    open fun onAdClosed() {}
    open fun onAdsRemoved() {}
}
