/*
 * Reports missing band levels by passing false to the callback.
 */
package unnamed

/**
 * 保存：在主线程通知保存失败；即获取当前均衡器参数失败；
 */
internal suspend fun saveClickNoLevelsCoroutine(callback: PresetDialog.ResultCallback) {
    callback.onResult(false)
}
