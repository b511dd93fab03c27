/*
 * Holds the action strings for the app's broadcasts and service intents, built from the package
 * name, and hands out one shared instance.
 */
package unnamed

import android.content.Context

/** Broadcast action names, each package name + suffix; synonyms return the same string. */
class BroadcastActions private constructor(pkg: String) {
    /**
     * For package a.b, this is "a.b.action.EXIT".
     */
    val exitAction = "$pkg.action.EXIT"
    val toggleAction = "$pkg.action.TOGGLE"
    val eqClosedAction = "$pkg.action.EQ_CLOSED"
    val previousPresetAction = "$pkg.action.PREVIOUS_PRESET"
    val nextPresetAction = "$pkg.action.NEXT_PRESET"
    val presetChangedAction = "$pkg.action.PRESET_CHANGED"
    /**
     * These getters return another property's value, so both names give one action string and
     * receivers match either.
     */
    val presetSelectedAction get() = presetChangedAction
    val bassDownAction = "$pkg.action.BASS_DOWN"
    val bassUpAction = "$pkg.action.BASS_UP"
    val bassBoostChangedAction = "$pkg.action.BASS_CHANGED"
    val bassChangedAction get() = bassBoostChangedAction
    val virtualizerDownAction = "$pkg.action.VIRTUALIZER_DOWN"
    val virtualizerUpAction = "$pkg.action.VIRTUALIZER_UP"
    val virtualizerChangedAction = "$pkg.action.VIRTUALIZER_CHANGED"
    val bandsChangedAction = "$pkg.action.BANDS_CHANGED"
    val bandCountChangedAction get() = bandsChangedAction
    val volumeBoostOffAction = "$pkg.action.VOLUME_BOOST_OFF"
    val boostOffAction get() = volumeBoostOffAction
    val volumeRefreshAction = "$pkg.action.VOLUME_REFRESH"
    val settingsChangedAction = "$pkg.action.SETTINGS_CHANGED"
    val volumeLevelAction = "$pkg.action.VOLUME_LEVEL"
    val volumeValueAction = "$pkg.action.VOLUME_VALUE"
    val equalizerEnableAction = "$pkg.action.EQUALIZER_ENABLE"
    val bassEnableAction = "$pkg.action.BASS_ENABLE"
    val virtualizerEnableAction = "$pkg.action.VIRTUALIZER_ENABLE"

    /** The kx service's name for the same registry. */
    object ActionRegistry {
        /**
         * Forwards to the companion, so both names return the same shared instance.
         */
        @JvmStatic
        fun getInstance(context: Context): BroadcastActions = BroadcastActions.getInstance(context)
    }

    companion object {
        /**
         * Built on first use; getInstance is synchronized, so concurrent callers share one object.
         */
        private var instance: BroadcastActions? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BroadcastActions {
            val pkg = context.packageName
            // The cached instance is reused while its exit action begins with the context's
            // package and a dot; otherwise a new one replaces it.
            return instance?.takeIf { it.exitAction.startsWith("$pkg.") } ?: BroadcastActions(pkg).also { instance = it }
        }
    }
}
