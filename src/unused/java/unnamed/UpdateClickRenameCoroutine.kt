/*
 * Runs after updateClickCoroutine's database update succeeds, with the same list and the index it
 * already checked; the oldName comparison leaves the header alone when another preset is shown.
 */
package unnamed

/**
 * 重命名成功后在主线程更新：若当前显示的预设名称为旧名称，则改为新名称；
 * 设置列表中指定索引的预设名称；刷新该列表项；通知回调；返回true给调用者。
 */
internal suspend fun updateClickRenameCoroutine(fragment: EqualizerFragment, oldName: String, newName: String, list: MutableList<EqPreset>, index: Int, callback: PresetDialog.ResultCallback) {
    if (fragment.binding.presetName?.text == oldName) {
        fragment.binding.presetName?.text = newName
    }
    list[index].name = newName
    fragment.presetAdapter?.notifyItemChanged(index)
    fragment.callback?.onVolumeChanged()
    callback.onResult(true)
}
