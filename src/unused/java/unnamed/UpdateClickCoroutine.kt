/*
 * Renames the preset at index in the database first and in the list only afterwards, through the
 * main-thread step, then broadcasts a widget update. Each early exit notifies the callback on
 * Dispatchers.Main and returns.
 */
package unnamed

import net.fenvaro.eq.bassbooster.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 重命名预设：若已有同名预设，在主线程通知；若索引超出列表大小，在主线程通知；
 * 获取指定索引处预设的id；在数据库中更新该预设的名称；
 * 更新成功则在主线程设置新的预设名称并发送小部件预设更新广播，失败则在主线程通知更新失败；
 */
internal suspend fun updateClickCoroutine(list: MutableList<EqPreset>, name: String, index: Int, fragment: EqualizerFragment, activity: MainActivity, callback: PresetDialog.ResultCallback, oldName: String) {
    // The duplicate check includes the preset being renamed, so renaming it to its current name
    // takes this early exit.
    if (list.any { name == it.name }) {
        withContext(Dispatchers.Main) {
            updateClickDuplicateCoroutine(callback)
        }
        return
    }
    if (index >= list.size) {
        withContext(Dispatchers.Main) {
            updateClickFinishCoroutine(callback)
        }
        return
    }
    val id = list[index].id
    // A positive result from updateName counts as success; the list and the views change only
    // after the database row has changed.
    if (fragment.databaseManager.updateName(id, name) > 0) {
        withContext(Dispatchers.Main) {
            updateClickRenameCoroutine(fragment, oldName, name, list, index, callback)
        }
        // 发送小部件预设更新通知
        activity.sendBroadcast(
            WidgetIntents.createIntent(activity, "music.bassbooster.equalizernotify_widget_preset_update").setPackage(activity.packageName)
        )
        return
    }
    withContext(Dispatchers.Main) {
        updateClickCallbackCoroutine(callback)
    }
}
