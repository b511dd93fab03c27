/*
 * Reports a duplicate-name save failure by passing false to the callback.
 */
package unnamed

/**
 * 保存：在主线程通知保存失败；即已有同名预设；
 */
internal suspend fun saveClickCallbackFalseCoroutine(callback: PresetDialog.ResultCallback) {
    callback.onResult(false)
}
