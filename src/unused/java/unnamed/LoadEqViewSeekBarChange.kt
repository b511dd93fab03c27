/*
 * Handles a band seek bar change by passing it to notifyCallback once initialized. For changes
 * made by the user, it checks the whole band-level array against every stored preset. The result
 * decides whether the screen shows the matching preset or the custom state. Labels, icons and
 * visibility change on the main dispatcher, while saving the preset index and sending the widget
 * broadcast run on the default dispatcher. Each branch sets EqualizerThemeManager.presetIndex
 * before saving it, so every save uses the index just chosen.
 */
package unnamed

import android.graphics.Color
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.bassbooster.equalizer.R

suspend fun EqualizerFragment.loadEqViewSeekBarChange(
    index: Int,
    progress: Int,
    fromUser: Boolean,
) {
    // Forwarding waits for isInitialized; once it is true, both user and programmatic changes are
    // forwarded.
    if (isInitialized) {
        notifyCallback(
            index = index,
            progress = progress,
        )
    }
    // Only user changes can change which preset is selected; programmatic changes stop here.
    if (fromUser) {
        val mainActivity = mainActivity ?: return
        // Arrays compare by reference, so string forms are compared instead, e.g. [0, 300, -200]
        // matches a preset only if every band is equal and in the same order.
        val levelsText = bandLevels.contentToString()
        val matchIndex = EqualizerThemeManager.presets.indexOfFirst {
            levelsText == it.bandLevels.contentToString()
        }
        withContext(Dispatchers.Main) {
            if (matchIndex == -1) {
                // The old label is read before it is overwritten, to tell whether the screen
                // already showed custom.
                val text = binding.presetName?.text.toString()
                binding.presetName?.text = resources.getString(R.string.fenvaro_custom)
                saveCurrentPreset()
                EqualizerThemeManager.presetIndex = -1
                binding.presetIcon?.setImageResource(R.mipmap.home_icon17_normal)
                binding.controlsGroup?.visibility = View.VISIBLE
                binding.presetIcon?.setColorFilter(Color.WHITE)
                // Saving and broadcasting happen only when moving into custom; further drags while
                // already custom skip them.
                if (text != resources.getString(R.string.fenvaro_custom)) {
                    withContext(Dispatchers.Default) {
                        SettingsUtils.savePresetIndex(
                            mainActivity,
                            EqualizerThemeManager.presetIndex
                        )
                        mainActivity.sendBroadcast(
                            WidgetBroadcasts.create(
                                mainActivity,
                                "music.bassbooster.equalizernotify_widget_preset_update"
                            )
                                .setPackage(mainActivity.packageName)
                        )
                    }
                }
            } else {
                // A matching preset hides the custom controls and shows that preset's name and
                // icon.
                binding.controlsGroup?.visibility = View.INVISIBLE
                binding.presetName?.text = EqualizerThemeManager.presets[matchIndex].name
                EqualizerThemeManager.presetIndex = matchIndex
                binding.presetIcon?.setImageResource(
                    EqualizerThemeManager.getIcon(
                        mainActivity,
                        EqualizerThemeManager.presets[EqualizerThemeManager.presetIndex].id
                    )
                )
                binding.presetIcon?.setColorFilter(Color.WHITE)
                withContext(Dispatchers.Default) {
                    SettingsUtils.savePresetIndex(mainActivity, EqualizerThemeManager.presetIndex)
                    mainActivity.sendBroadcast(
                        WidgetBroadcasts.create(
                            mainActivity,
                            "music.bassbooster.equalizernotify_widget_preset_update"
                        )
                            .setPackage(mainActivity.packageName)
                    )
                }
            }
        }
    }
}
