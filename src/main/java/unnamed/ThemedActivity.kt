package unnamed

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the kx screens: applies the screen's ThemeConfig and, while resumed, mirrors volume-boost
 * changes made elsewhere into the volume hooks (paused while the user drags the dial).
 */
open class ThemedActivity : AppCompatActivity() {
    var themeConfig: ThemeConfig? = null
        private set
    private var volumeObserverEnabled = true
    private var boostEnabled = false
    private var boostValue = 0
    private val boostListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> checkVolumeBoost() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeConfig = createThemeConfig()
        themeConfig?.statusBarColor()?.let { window.statusBarColor = it }
        boostEnabled = VolumeSettings.VolumePrefs.isEnabled(this)
        boostValue = VolumeSettings.VolumePrefs.getValue(this)
    }

    override fun onResume() {
        super.onResume()
        boostStores().forEach { it.registerOnSharedPreferenceChangeListener(boostListener) }
        checkVolumeBoost()
    }

    override fun onPause() {
        boostStores().forEach { it.unregisterOnSharedPreferenceChangeListener(boostListener) }
        super.onPause()
    }

    /** The boost switch is kept in the default preferences, its value in "setting_preference". */
    private fun boostStores() =
        listOf(PreferenceManager.getDefaultSharedPreferences(this), getSharedPreferences("setting_preference", MODE_PRIVATE))

    /** Calls the volume hooks for a stored boost state that differs from the last one seen. */
    private fun checkVolumeBoost() {
        val enabled = VolumeSettings.VolumePrefs.isEnabled(this)
        val value = VolumeSettings.VolumePrefs.getValue(this)
        val enabledChanged = enabled != boostEnabled
        val valueChanged = value != boostValue
        boostEnabled = enabled
        boostValue = value
        if (!volumeObserverEnabled) return
        if (enabledChanged) onVolumeBoostEnabledChanged(enabled)
        if (valueChanged) onVolumeBoostValueChanged(value)
    }

    // The three names the screens use for one theme hook.
    open fun createThemeConfig(): ThemeConfig? = config()
    open fun config(): ThemeConfig? = getDialogTheme()
    open fun getDialogTheme(): ThemeConfig? = null

    open fun onVolumeBoostEnabledChanged(enabled: Boolean) = onVolumeBoostEnableChanged(enabled)
    open fun onVolumeBoostEnableChanged(enabled: Boolean) {}
    open fun onVolumeBoostValueChanged(value: Int) {}

    /** Off while the user touches the dial, so outside changes cannot move it mid-drag. */
    fun setVolumeObserverEnabled(enabled: Boolean) {
        volumeObserverEnabled = enabled
    }

    fun setVolumeTouching(touching: Boolean) = setVolumeObserverEnabled(!touching)

    open fun setServiceProxy(proxy: Int) {}
    open fun expandCollapseView(collapse: Boolean) {}
}
