/*
 * Deletes the preset at position from the given list. On the main thread it then moves the
 * selected index, refreshes the seek bars, label, adapter and callback2, and reports success
 * through callback. If countUsage for that preset's id is zero or less, nothing is removed and
 * callback receives false. Afterwards the resulting index is saved and the widget update broadcast
 * is sent.
 */
package unnamed

import android.graphics.Color
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.activity.MainActivity

suspend fun EqualizerFragment.operateEqDeleteClick(
    presets: MutableList<EqPreset>,
    position: Int,
    mainActivity: MainActivity,
    name: String,
    callback: ResultCallback,
) {
    if (databaseManager.countUsage(presets[position].id) <= 0) {
        withContext(Dispatchers.Main) {
            callback.onResult(false)
        }
        return
    }
    presets.removeAt(position)
    withContext(Dispatchers.Main) {
        // Only a removal at or before the selected index moves it, e.g. with 3 selected, removing
        // 1 gives 2, while removing 5 leaves 3 and skips the seek bar refresh.
        if (position <= EqualizerThemeManager.presetIndex) {
            val isCurrentPreset = binding.presetName?.text == name
            // The current preset is recognised by its displayed name.
            if (isCurrentPreset) {
                EqualizerThemeManager.presetIndex = 0
                binding.presetName?.text = presets[EqualizerThemeManager.presetIndex].name
                binding.presetIcon?.setImageResource(
                    EqualizerThemeManager.getIcon(
                        mainActivity,
                        EqualizerThemeManager.presets[EqualizerThemeManager.presetIndex].id
                    )
                )
                binding.presetIcon?.setColorFilter(Color.WHITE)
            } else {
                // Decrement, then clamp: removing position 0 while 0 is selected gives -1, which
                // falls back to 0.
                EqualizerThemeManager.presetIndex--
                EqualizerThemeManager.presetIndex =
                    if (EqualizerThemeManager.presetIndex < presets.size && EqualizerThemeManager.presetIndex >= 0) {
                        EqualizerThemeManager.presetIndex
                    } else {
                        0
                    }
            }
            applyPresetToSeekBars(EqualizerThemeManager.presetIndex)
            binding.presetName?.text = presets[EqualizerThemeManager.presetIndex].name
        }
        presetAdapter?.notifyItemRemoved(position)
        callback2?.refresh()
        callback.onResult(true)
    }
    // This runs after the main-thread block returns, so it saves the index chosen there.
    SettingsUtils.savePresetIndex(mainActivity, EqualizerThemeManager.presetIndex)
    mainActivity.sendBroadcast(
        WidgetBroadcasts.create(
            mainActivity,
            "music.bassbooster.equalizernotify_widget_preset_update"
        )
            .setPackage(mainActivity.packageName)
    )
}
