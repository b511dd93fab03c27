/*
 * Applies a successful save to the fragment's views. It expects presetIndex to point at the saved
 * preset, as saveClickCoroutine sets before calling it.
 */
package unnamed

import android.graphics.Color
import android.view.View
import com.fenvaro.promotion.ads.helper.AdsHelper
import net.fenvaro.eq.bassbooster.activity.MainActivity

/**
 * 保存成功后在主线程更新：显示保存的预设名称及当前预设的图标；隐藏分组；
 * 刷新当前预设所在的列表项；通知回调；返回true给调用者；
 * 若有Activity，则请求显示广告并返回其结果。
 */
internal suspend fun saveClickUiUpdateCoroutine(fragment: EqualizerFragment, name: String, activity: MainActivity?, callback: PresetDialog.ResultCallback): Boolean? {
    fragment.binding.presetName?.text = name
    fragment.binding.presetIcon?.setImageResource(
        EqualizerThemeManager.getIcon(activity, EqualizerThemeManager.presets[EqualizerThemeManager.presetIndex].id)
    )
    fragment.binding.presetIcon?.setColorFilter(Color.WHITE)
    fragment.binding.presetGroup?.visibility = View.INVISIBLE
    // Matches the insertion at position 0 that the caller made in the presets list.
    fragment.presetAdapter?.notifyItemInserted(EqualizerThemeManager.presetIndex)
    fragment.callback?.onVolumeChanged()
    callback.onResult(true)
    // Returns null when activity is null; otherwise whatever showInterstitialAd returns, which
    // saveClickCoroutine discards.
    return activity?.let { AdsHelper.getInstance(it.application).showInterstitialAd(it, "", false) }
}
