/*
 * Does the save work on the caller's dispatcher and switches to Dispatchers.Main only for the
 * callback and UI steps, returning right after each failure notice. Checks run in a fixed order:
 * duplicate name, missing band levels, then the database insert, whose positive return is stored
 * as the new preset's id.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.fenvaro.eq.bassbooster.activity.MainActivity

/**
 * 保存：若已有同名预设，在主线程通知保存失败；
 * 获取当前的均衡器参数；若为空，在主线程通知保存失败；
 * 生成新的预设：预设名称为输入的名称；预设数值为均衡器参数；
 * 在数据库中插入新建的预设；若插入失败，在主线程通知保存失败；
 * 在预设列表的顶部加入新的预设；将当前预设索引设置为0；
 * 在主线程更新界面；保存当前预设索引；发送小部件预设更新广播；
 */
internal suspend fun saveClickCoroutine(fragment: EqualizerFragment, name: String, activity: MainActivity, callback: PresetDialog.ResultCallback) {
    // apply is inline, so the return inside it exits saveClickCoroutine itself and not just the
    // lambda.
    EqualizerThemeManager.presets
        .any { name == it.name }
        .apply {
            if (this) {
                withContext(Dispatchers.Main) {
                    saveClickCallbackFalseCoroutine(callback)
                }
                return
            }
        }
    val bandLevels = fragment.bandLevels
    if (bandLevels == null) {
        withContext(Dispatchers.Main) {
            saveClickNoLevelsCoroutine(callback)
        }
        return
    }
    val bandCount = BandConfig.getBandCount()
    val levels = IntArray(bandCount)
    // Copies the first bandCount entries, e.g. 10 bands from a 12-entry array; the source must
    // hold at least bandCount values or arraycopy throws.
    System.arraycopy(bandLevels, 0, levels, 0, bandCount)
    val eqPreset = EqPreset()
    eqPreset.name = name
    eqPreset.levels = levels
    val insert = fragment.databaseManager.insert(eqPreset)
    if (insert > 0) {
        eqPreset.id = insert
        // Inserting at 0 shifts every existing preset down, so index 0 names the new preset, which
        // the UI step then reads through presetIndex.
        EqualizerThemeManager.presets.add(0, eqPreset)
        EqualizerThemeManager.presetIndex = 0
        withContext(Dispatchers.Main) {
            saveClickUiUpdateCoroutine(fragment, name, activity, callback)
        }
        // 存储更新后的预设索引
        SettingsUtils.saveSelectedIndex(activity, EqualizerThemeManager.presetIndex)
        // 发送小部件预设更新通知
        activity.sendBroadcast(
            WidgetIntents.createIntent(activity, "music.bassbooster.equalizernotify_widget_preset_update").setPackage(activity.packageName)
        )
        return
    }
    withContext(Dispatchers.Main) {
        saveClickFailureCoroutine(callback)
    }
}
