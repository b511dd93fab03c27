/*
 * Reports a failed database insert by passing false to the callback.
 */
package unnamed

/**
 * 保存：在主线程通知保存失败；即数据库中存储新建预设失败；
 */
internal suspend fun saveClickFailureCoroutine(callback: PresetDialog.ResultCallback) {
    callback.onResult(false)
}
