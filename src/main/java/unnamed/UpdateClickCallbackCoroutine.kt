/*
 * Reports a failed database rename by passing false to the callback.
 */
package unnamed

/**
 * 重命名失败：在主线程通知调用者，更新失败；
 */
internal suspend fun updateClickCallbackCoroutine(callback: PresetDialog.ResultCallback) {
    callback.onResult(false)
}
