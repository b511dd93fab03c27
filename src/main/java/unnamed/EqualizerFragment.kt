/*
 * Shows an equalizer screen: one seek bar per band, a row with the current preset's name and icon,
 * a popup list of presets, and an on/off switch. Band levels live in bandLevels, which is kept in
 * step with the seek bars and passed to the host through notifyBandChanged. The selected preset
 * lives in EqualizerThemeManager.presetIndex, where -1 means a custom set of levels that has not
 * been saved as a preset. initSeekBars must run before anything fills bandLevels or seekBars;
 * until then both are null and the fill steps skip them. Adding, renaming and deleting presets go
 * through the PresetStore on IO coroutines, then reload the preset list and refresh the controls
 * on the main thread.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.promotion.ads.helper.AdsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity
import net.fenvaro.eq.bassbooster.view.EqualizerSeekBar
import net.fenvaro.eq.bassbooster.view.SwitchButton

/**
 * 均衡器界面，显示实际EQ控件内容
 */
class EqualizerFragment : BaseFragment(), View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Set in onAttach only when the host implements VolumeListener; every use goes through ?. so a
     * host without it receives no band or switch events.
     */
    private var callback: VolumeListener? = null
    /**
     * Created in onAttach; used by the save, rename and delete flows to write presets.
     */
    private var eqHelper: PresetStore? = null
    internal lateinit var binding: EqualizerBinding
    /**
     * Kept so updateEqualizer and dismissDialogs can close it later.
     */
    private var renameDialog: EditPresetDialog? = null
    private var newPresetDialog: EditPresetDialog? = null
    private var presetAdapter: PresetAdapter? = null
    private var presetList: RecyclerView? = null
    /**
     * Built once, on the first showPresetPopup, and reused after that; isPopupHidden reads it.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Set in onAttach and cleared in onDetach; most methods return early or skip steps when it is
     * null, so coroutines that finish after detach leave the activity alone.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Indexed by band number, not by position in the container, so reversed order changes only
     * where each bar sits; null until initSeekBars.
     */
    private var seekBars: Array<EqualizerSeekBar?>? = null
    /**
     * startEntryAnimation runs only while this is true and clears it once it schedules the slide;
     * reloadEqualizer sets it again.
     */
    private var animationPending = true
    // 是否初始化完成（视图是否加载完成）
    private var initialized = false

    // 保存均衡器各频率的值
    private var bandLevels: IntArray? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is lateinit, so any method that reads it before this line throws
        // UninitializedPropertyAccessException.
        binding = EqualizerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindListeners builds the seek bars and bandLevels here, so later fills such as
        // updateControls have arrays to write into.
        bindListeners()
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume, but animationPending limits the slide to once until
        // reloadEqualizer asks for it again.
        startEntryAnimation()

    }

    override fun onPause() {
        super.onPause()
        // Until onInitView has filled the controls, nothing is written to settings.
        if (!initialized) {
            return
        }
        mainActivity?.let { activity ->
            // 保存当前的均衡器配置
            SettingsUtils.savePresetIndex(activity, EqualizerThemeManager.presetIndex)

            // Custom is decided by the shown name, so a saved preset whose name equals the custom
            // string is also stored as custom.
            val isCustom = binding.presetNameText?.text?.toString() == resources.getString(R.string.fenvaro_custom)
            SettingsUtils.setCustomPreset(activity, isCustom)
            if (isCustom) {
                // Levels are stored only for the custom case; saved presets keep their levels in
                // the preset list.
                SettingsUtils.setLibEqualizerValue(activity, bandLevels)
            }
        }
    }

    /**
     * 初始化视图
     */
    override fun onInitView() {
        // Controls are filled before initialized is set, so onPause cannot persist half-loaded levels.
        updateControls(true)
        initialized = true

        // Falls back to disabled when no host callback is present.
        val enabled = callback?.isEqualizerEnabled() ?: false
        updateEnabledState(enabled)
        val currentTheme = EqualizerThemeManager.currentTheme
        // The switch style takes the on and off images from the current theme, with animation
        // turned off.
        SwitchStyle.Builder()
            .setOnImage(currentTheme.switchOnRes())
            .setOffImage(currentTheme.switchOffRes())
            .setAnimationEnabled(false)
            .build()
    }


    /**
     * 更新当前的预设显示以及EqualizerSeekBarView
     */
    fun updateControls(enable: Boolean) {
        // Does nothing before attach.
        val activity = mainActivity ?: return

        val isCustomPreset = SettingsUtils.isCustomPreset(activity)
        // 根据是否为自定义预设更新界面
        if (isCustomPreset) {
            // copyBands copies as many values as the stored array holds, so the stored array must
            // not be longer than bandLevels.
            bandLevels?.let {
                copyBands(SettingsUtils.getLibEqualizerValue(activity), it)
            }
            // -1 is the custom marker that updateEnabledState, showSaveDialog and
            // saveCurrentPreset check.
            EqualizerThemeManager.presetIndex = -1

            // 更新预设名称
            binding.presetNameText?.text = resources.getString(R.string.fenvaro_custom)
            binding.presetIcon?.setImageResource(R.mipmap.home_icon17_normal)

            // 如果是自定义预设，显示保存按钮
            val enabled = callback?.isEqualizerEnabled() ?: false
            // The save group is shown only for custom levels while the equalizer is on.
            binding.presetGroup?.visibility = if(enabled) View.VISIBLE else View.INVISIBLE
        } else {
            // 隐藏保存按钮
            binding.presetGroup?.visibility = View.INVISIBLE

            val presets = EqualizerThemeManager.presets
            var presetIndex = EqualizerThemeManager.presetIndex
            // Clamps a stale index. For example, index 7 with 5 presets, or index -1, both become
            // 0. The preset list must not be empty, or presets[0] throws.
            presetIndex =
                if (presetIndex < 0 || presetIndex >= presets.size) {
                    0
                } else {
                    presetIndex
                }
            EqualizerThemeManager.presetIndex = presetIndex
            bandLevels?.let {
                copyBands(presets[presetIndex].levels, it)
            }
            binding.presetNameText?.text = presets[presetIndex].name
            binding.presetIcon?.setImageResource(EqualizerThemeManager.getIcon(activity, presets[presetIndex].icon))
            binding.presetIcon?.setColorFilter(Color.WHITE)
        }
        // 刷新各频段SeekBar
        seekBars?.let {
            // Walks the band count that initSeekBars also used, so each index has a slot in
            // seekBars and bandLevels.
            var numberFrequencies = BandInfo.bandCount()
            for (i in 0 until numberFrequencies) {
                it[i]?.visibility = View.VISIBLE

                // Redraws each bar from bandLevels, which was just filled from either the stored
                // custom levels or the chosen preset.
                bandLevels?.let { levels ->
                    it[i]?.restoreLevel(levels[i], true, false, true)
                }
            }
        }
    }

    /**
     * 根据均衡器是否启用更新按键和主题样式
     *
     * @param enabled 当前均衡器是否启用
     */
    fun updateEnabledState(enabled: Boolean) {
        // Applies the switch state to the preset row and the theme to the seek bars, the list
        // background, the save icon and the switch images.
        binding.presetNameText?.isEnabled = enabled
        setEqualizerColors(enabled)
        val theme = EqualizerThemeManager.currentTheme
        binding.presetIcon?.setColorFilter(Color.WHITE)
        binding.presetContainer?.setBackgroundResource(theme.listBackgroundRes())
        binding.saveButton?.setImageResource(theme.saveIconRes())
        binding.presetIconBackground?.setBackgroundResource(theme.presetIconBackgroundRes())
        binding.switchButton?.setOnBitmap(theme.switchOnRes())
        binding.switchButton?.setOffBitmap(theme.switchOffRes())
        binding.presetIcon?.isEnabled = enabled
        // Uses the same rule as updateControls: the group is visible only when the equalizer is on
        // and the levels are custom.
        binding.presetGroup?.visibility =
            if (enabled && EqualizerThemeManager.presetIndex == -1) View.VISIBLE else View.INVISIBLE
        binding.switchButton?.setIsShow(enabled)
    }

    /**
     * 绑定点击监听
     */
    fun bindListeners() {
        // The fragment itself is the switch listener and the click listener; onClick dispatches by
        // view id.
        binding.switchButton?.setOnchangeListener(this)
        binding.presetContainer?.setOnClickListener(this)
        binding.saveButton?.setOnClickListener(this)
        initSeekBars()
    }

    /**
     * 初始化均衡器的SeekBar频率
     */
    fun initSeekBars() {
        // Creates new bandLevels and seekBars, so earlier levels are dropped; callers such as
        // reloadEqualizer refill them with updateControls afterwards.
        var frequencies = BandInfo.bandCount()
        bandLevels = IntArray(frequencies)

        seekBars = arrayOfNulls(frequencies)
        //先清空，因为切换主题后重新调用initSeekBars不会清掉以前的，会一直添加
        binding.seekBarContainer?.removeAllViews()
        // The theme's halfNumber is also the value startEntryAnimation compares against 20.
        binding.seekBarContainer?.setHalfNumber(EqualizerThemeManager.currentTheme.halfNumber())
        seekBars?.let {
            for (i in 0 until BandInfo.bandCount()) {
                // 反向排列时，频段倒序添加
                if (AppSettings.getInstance().isReversedOrder()) {
                    // Example with 5 bands: at i = 0, band 4 is inflated and added at container
                    // position 5-1-4 = 0, so the highest band appears first, while seekBars[4]
                    // still holds band 4.
                    val addIndex = BandInfo.bandCount() - 1 - i

                    val itemView = LayoutInflater.from(context)
                        .inflate(R.layout.eq_lib_item_layout, null)


                    // The cast throws ClassCastException if the layout's root view is not an
                    // EqualizerSeekBar.
                    it[addIndex] = itemView as EqualizerSeekBar

                    // The tag holds the band number, not the position in the container.
                    it[addIndex]?.tag = addIndex

                    binding.seekBarContainer?.addView(it[addIndex], BandInfo.bandCount() - 1 - addIndex)
                } else {

                    val itemView = LayoutInflater.from(context)
                        .inflate(R.layout.eq_lib_item_layout, null)

                    it[i] = itemView as EqualizerSeekBar

                    it[i]?.tag = i

                    // In normal order, band i sits at position i.
                    binding.seekBarContainer?.addView(it[i], i)
                }
            }
            // A second loop attaches the listeners by band index once every slot is filled, so
            // each listener reports its own band whatever the visual order.
            for (i in 0 until BandInfo.bandCount()) {

                it[i]?.setOnSeekBarChangeListener(object : EqualizerSeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(progress: Int, fromUser: Boolean) {
                        // The host gets the new level first; then bandLevels records it for
                        // saving.
                        notifyBandChanged(i, progress)
                        // 记录该频段的值
                        bandLevels?.let { levels ->
                            levels[i] = progress
                        }
                        // Every progress change launches its own coroutine on the main thread, so
                        // the saves and the UI refreshes run in the order of the changes.
                        CoroutineScope(Dispatchers.Main).launch {
                            // The save must come before updateControls, because updateControls
                            // reads the stored custom flag and levels back into bandLevels, sets
                            // presetIndex to -1, and redraws every bar.
                            mainActivity?.let { activity ->
                                // 保存当前的值并且更换预设界面为自定义预设
                                SettingsUtils.setCustomPreset(activity, true)
                                SettingsUtils.setLibEqualizerValue(activity, bandLevels)
                                // 切入主线程更新界面
                                withContext(Dispatchers.Main) {
                                    // Because the custom flag was just set, this call shows the
                                    // custom name and icon.
                                    updateControls(callback?.isEqualizerEnabled() ?: false)
                                    //更新widget
                                    activity.sendBroadcast(
                                        WidgetIntents.createIntent(
                                            activity,
                                            "music.bassbooster.equalizernotify_widget_preset_update"
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // Called when a disabled bar is touched.
                    override fun onDisabledTouch() {
                        showEqualizerHint()
                    }

                    // onEditStart and onEditEnd bracket each drag for the host.
                    override fun onStopTrackingTouch() {
                        callback?.onEditEnd()
                    }

                    override fun onStartTrackingTouch() {
                        callback?.onEditStart()
                    }
                })
            }
        }
    }

    private fun showEqualizerHint() {
        // 关闭均衡器时，SeekBar不可点击时添加点击反馈
        val switchButton = binding.switchButton
        // Feedback is given only while the switch is off. The switch moves between -10 and 10
        // pixels, and CycleInterpolator(3) makes three back-and-forth cycles over 500 ms.
        if (switchButton != null && !switchButton.isChecked()) {
            val shake: Animation = TranslateAnimation(-10F, 10F, 0F, 0F)
            shake.duration = 500
            shake.interpolator = CycleInterpolator(3F)
            switchButton.clearAnimation()
            switchButton.animation = shake
            mainActivity?.let {
                Toast.makeText(it, getString(R.string.media_turn_on_equalizer), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cl_list -> {
                // Taps on the preset row are ignored while the host reports it is busy.
                if(mainActivity?.isBusy()==true){
                    return
                }
                // showPresetPopup creates the window or refreshes its list before it is shown
                // under the preset row.
                showPresetPopup()
                binding.presetContainer?.let {
                    popupWindow?.showAsDropDown(it)
                }
                // 展示广告
                mainActivity?.let {
                    // An interstitial ad is requested each time the list is opened.
                    AdsHelper.getInstance(it.application).showInterstitialAd(it, "", false)
                }
            }

            R.id.img_save -> showSaveDialog()
        }
    }

    fun showPresetPopup() {
        // The popup width is the preset row's width when the popup is first opened, or 0 if the
        // row is missing, and it stays that width because the window is reused.
        if (popupWindow == null) {
            val inflater =
                LayoutInflater.from(mainActivity)
            val layout =
                inflater.inflate(R.layout.eqlist_window, null)

            popupWindow = PopupWindow(
                layout,
                binding.presetContainer?.width ?: 0,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            popupWindow?.let {
                // 设置背景，点击PopupWindow之外时可消失
                it.setBackgroundDrawable(ColorDrawable())
            }
            // 设置动画
            popupWindow?.setAnimationStyle(R.style.popwin_anim_style)
            // 获取焦点
            popupWindow?.isFocusable = true
            // 设置允许在外点击消失
            popupWindow?.isOutsideTouchable = true

            presetList = layout.findViewById(R.id.recyclerView)
            presetList?.layoutManager = LinearLayoutManager(mainActivity)
            presetList?.setHasFixedSize(true)
        }

        // A new adapter on every call, so the list shows the current EqualizerThemeManager.presets
        // after any add, rename or delete.
        presetAdapter = PresetAdapter(mainActivity)
        presetAdapter?.let {
            it.setOnItemClickListener(object : PresetAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val activity = mainActivity ?: return
                    // Selecting a preset marks it as saved, not custom, updates the row, and
                    // stores the index and flag.
                    EqualizerThemeManager.presetIndex = position
                    binding.presetIcon?.setImageResource(EqualizerThemeManager.getIcon(activity, EqualizerThemeManager.presets[position].icon))
                    binding.presetIcon?.setColorFilter(Color.WHITE)
                    binding.presetGroup?.visibility = View.INVISIBLE

                    // 更新预设名称
                    binding.presetNameText?.text = EqualizerThemeManager.presets[position].name

                    // 保存当前预设索引
                    SettingsUtils.savePresetIndex(activity, EqualizerThemeManager.presetIndex)
                    SettingsUtils.setCustomPreset(activity, false)

                    // 通知widget更新
                    activity.sendBroadcast(
                        WidgetIntents.createIntent(
                            activity,
                            "music.bassbooster.equalizernotify_widget_preset_update"
                        )
                    )

                    // 切换预设后，更新均衡器
                    applyPresetToSeekBars(position)
                    // applyPresetToSeekBars does not notify the host, so each band is sent here; a
                    // preset with null levels sends nothing.
                    EqualizerThemeManager.presets[position].levels?.forEachIndexed { band, level -> notifyBandChanged(band, level) }

                    // 关闭弹窗
                    if (!activity.isFinishing) {
                        popupWindow?.let { window ->
                            if (window.isShowing && !activity.isDestroyed) {
                                window.dismiss()
                            }
                        }
                    }

                    // Ends the edit that the host may have started with a long click.
                    callback?.onEditEnd()
                }

            })
            // A long click starts an edit, opens the rename dialog for that row, and closes the
            // popup.
            it.setOnItemLongClickListener {
                callback?.onEditStart()
                showRenameDialog(it)
                mainActivity?.let { activity ->
                    if (!activity.isFinishing) {
                        popupWindow?.let { window ->
                            if (window.isShowing && !activity.isDestroyed) {
                                window.dismiss()
                            }
                        }
                    }
                }
            }
        }
        presetList?.adapter = presetAdapter
    }

    fun showRenameDialog(position: Int) {
        val activity = mainActivity ?: return
        val presets = EqualizerThemeManager.presets
        // position must be a valid index into the current preset list.
        val presetName: String = presets[position].name
        context?.let {
            val colorAccent = ContextCompat.getColor(it, EqualizerThemeManager.currentTheme.accentColorRes())
            // The dialog style is built from theme colors before the dialog is created.
            DialogStyle()
                .setBackgroundColor(ContextCompat.getColor(it, R.color.preset_dialog_bg))
                .setTitleColor(colorAccent)
                .setButtonColor(colorAccent)
                .setHighlightColor(colorAccent)
                .setHintColor(ContextCompat.getColor(it, android.R.color.darker_gray))
                .build()
        }
        renameDialog = RenamePresetDialog(activity, presetName)
        renameDialog?.showDialog()
        renameDialog?.setListener(object : EditPresetDialog.Listener {
            override fun onDelete(callback: EditPresetDialog.Callback) {
                val presets = EqualizerThemeManager.presets
                // At least one preset must remain; the dialog is told the delete failed.
                if (presets.size <= 1) {
                    // 如果预设数量小于等于1，不能删除预设
                    callback.onResult(false)
                    return
                }
                // Deletes, resets the selection to preset 0 and saves that index, reloads the
                // presets, then on the main thread updateEqualizer applies preset 0 and
                // showPresetPopup refreshes the list.
                CoroutineScope(Dispatchers.IO).launch {
                    eqHelper?.deletePreset(presets[position])
                    // Whichever preset was deleted, the selection moves to index 0.
                    EqualizerThemeManager.presetIndex = 0
                    SettingsUtils.savePresetIndex(activity, 0)
                    // If the activity is destroyed, the dialog callback is never called.
                    if (!activity.isDestroyed) {
                        EqualizerThemeManager.initPresets(activity)
                        withContext(Dispatchers.Main) {
                            updateEqualizer()
                            showPresetPopup()
                            callback.onResult(true)
                        }
                    }
                }
            }

            override fun onRename(newName: String, callback: EditPresetDialog.Callback) {
                val presets = EqualizerThemeManager.presets

                CoroutineScope(Dispatchers.IO).launch {
                    // The preset comes from the list taken before the coroutine started; its name
                    // is changed in place and then written to the store.
                    val preset = presets[position]
                    // 更新预设名称
                    preset.name = newName
                    eqHelper?.updatePreset(preset)
                    if (!activity.isDestroyed) {
                        EqualizerThemeManager.initPresets(activity)
                        withContext(Dispatchers.Main) {
                            // 如果是当前选中的预设，更新UI
                            if (EqualizerThemeManager.presetIndex == position) {
                                binding.presetNameText?.text = preset.name
                            }
                            showPresetPopup()
                            callback.onComplete()
                        }
                    }
                }
            }
        })
    }

    /**
     * 弹出保存预设的对话框
     */
    fun showSaveDialog() {
        // Returns without a dialog when the fragment is not attached.
        if(mainActivity==null){
            return
        }
        try {
            // Saving is offered only for custom levels (index -1).
            if (EqualizerThemeManager.presetIndex >= 0) return
            context?.let {
                val colorAccent = ContextCompat.getColor(it, EqualizerThemeManager.currentTheme.accentColorRes())
                DialogStyle()
                    .setBackgroundColor(ContextCompat.getColor(it, R.color.preset_dialog_bg))
                    .setTitleColor(colorAccent)
                    .setButtonColor(colorAccent)
                    .setHighlightColor(colorAccent)
                    .setHintColor(ContextCompat.getColor(it, android.R.color.darker_gray))
                    .build()
                newPresetDialog = NewPresetDialog(it)
                newPresetDialog?.showDialog()
                newPresetDialog?.setListener(object : EditPresetDialog.Listener {
                    override fun onSave(newName: String, callback: EditPresetDialog.Callback) {
                        super.onSave(newName,callback)
                        CoroutineScope(Dispatchers.IO).launch {
                            if(mainActivity==null||mainActivity?.isDestroyed == true){
                                return@launch
                            }
                            // The new preset is built from the current bandLevels.
                            eqHelper?.insertPreset(PresetBean(newName, bandLevels), false)
                            if (mainActivity?.isDestroyed == true) return@launch
                            withContext(Dispatchers.Main) {
                                callback.onComplete()
                                mainActivity?.let { activity ->
                                    EqualizerThemeManager.initPresets(activity)
                                    // After the reload, the new preset is found by name; with
                                    // duplicate names the first match in the list is selected.
                                    val index = EqualizerThemeManager.presets.indexOfFirst { preset -> preset.name == newName }
                                    // If no preset has that name, the selection and the controls
                                    // stay as they were.
                                    if (index >= 0) {
                                        EqualizerThemeManager.presetIndex = index
                                        updateEqualizer()
                                        showPresetPopup()
                                    }
                                }
                            }
                        }
                    }
                })
            }
        } catch (e: IndexOutOfBoundsException) {
            // 获取均衡器各频率的值可能失败
            mainActivity?.let {
                // Shown when any step in the try block throws IndexOutOfBoundsException.
                Toast.makeText(it, R.string.fail, Toast.LENGTH_SHORT).show()
            }
            e.printStackTrace()
        }
    }

    /**
     * 应用当前选中的预设并刷新界面
     */
    fun updateEqualizer() {
        // Closes any open preset dialog and hides the save group.
        newPresetDialog?.dismiss()
        renameDialog?.dismiss()
        binding.presetGroup?.visibility = View.INVISIBLE
        val position = EqualizerThemeManager.presetIndex
        //待应用的预设存在，表示选择的是已保存预设
        if (position >= 0) {
            // For a saved preset, the index is stored and the custom flag is cleared before the
            // row is updated.
            mainActivity?.let { SettingsUtils.savePresetIndex(it, position); SettingsUtils.setCustomPreset(it, false) }
            binding.presetIcon?.setImageResource(EqualizerThemeManager.getIcon(mainActivity, EqualizerThemeManager.presets[position].icon))
            binding.presetNameText?.text = EqualizerThemeManager.presets[position].name
        }
        binding.presetIcon?.setColorFilter(Color.WHITE)
        // 通知widget更新
        mainActivity?.let {
            val intent: Intent = WidgetIntents.createIntent(
                it,
                "music.bassbooster.equalizernotify_widget_preset_update"
            )
            // 发送广播
            it.sendBroadcast(intent.setPackage(it.packageName))
        }
        // 应用预设
        applyPresetAndStore(position)

        // 关闭预设弹窗
        mainActivity?.let {activity ->
            if (!activity.isFinishing) {
                popupWindow?.let { window ->
                    if (window.isShowing && !activity.isDestroyed) {
                        window.dismiss()
                    }
                }
            }
        }

    }

    /**
     * The UI state is updated first, then the host turns the equalizer on or off.
     */
    override fun onCheckedChanged(v: View, isChecked: Boolean) {
        updateEnabledState(isChecked)
        callback?.setEqualizerEnabled(isChecked)
    }

    /**
     * 设置均衡器各频率的值并保存
     *
     * @param index  当前预设索引值
     */
    fun applyPresetAndStore(index: Int) {
        // Like applyPresetToSeekBars, this writes the preset's values into bandLevels; it also
        // sends them to the host.
        val levels = EqualizerThemeManager.presets[index].levels
        // A preset with null levels changes nothing.
        levels?.let {
            var numberFrequencies = BandInfo.bandCount()
            for (i in 0 until numberFrequencies) {
                seekBars?.let { arrayOfSeekBars ->
                    arrayOfSeekBars[i]?.applyLevel(levels[i], false, false)
                }
                bandLevels?.set(i, levels[i])
                // Each band is sent to the host as it is set, so the host ends with the full
                // preset.
                notifyBandChanged(i, levels[i])
            }
        }
    }

    /**
     * The seek bars move to the preset and bandLevels takes its values, so a later band drag
     * starts from the preset shown.
     */
    fun applyPresetToSeekBars(index: Int) {
        // Does not notify the host; onItemClick sends the bands itself, while dismissDialogs only
        // moves the bars.
        val levels = EqualizerThemeManager.presets[index].levels
        levels?.let {
            val numberFrequencies = BandInfo.bandCount()
            for (i in 0 until numberFrequencies) {
                seekBars?.let { arrayOfSeekBars ->
                    arrayOfSeekBars[i]?.setLevel(levels[i], true)
                }
                bandLevels?.set(i, levels[i])
            }
        }
    }

    /**
     * 设置均衡器显示的颜色
     *
     * @param enabled 均衡器是否启用
     */
    fun setEqualizerColors(enabled: Boolean) {
        // Applies the theme's halfNumber to the container, then three theme colors and the enabled
        // look to each bar.
        val themeBean = EqualizerThemeManager.currentTheme
        binding.seekBarContainer?.setHalfNumber(themeBean.halfNumber())
        var numberFrequencies = BandInfo.bandCount()
        for (i in 0 until numberFrequencies) {
            // Without a context the colors are skipped, but applyTheme still runs for each bar.
            context?.let {
                seekBars?.let {arrayOfSeekBars ->
                    arrayOfSeekBars[i]?.setColors(
                        ContextCompat.getColor(it, themeBean.primaryColorRes()),
                        ContextCompat.getColor(it, themeBean.accentColorRes()),
                        ContextCompat.getColor(it, themeBean.secondaryColorRes())
                    )
                }
            }
            seekBars?.let {
                it[i]?.applyTheme(themeBean, enabled)
            }
        }
    }

    /**
     * Closes both dialogs and falls back to a saved preset. Custom levels (-1) become preset 0,
     * and the bars move without notifying the host or writing settings.
     */
    fun dismissDialogs() {
        newPresetDialog?.dismiss()
        renameDialog?.dismiss()

        // 将当前预设索引限定在有效范围内，并显示该预设
        val presets = EqualizerThemeManager.presets
        var presetIndex = EqualizerThemeManager.presetIndex
        presetIndex = if (presetIndex < 0 || presetIndex >= presets.size) {
            0
        } else {
            presetIndex
        }
        EqualizerThemeManager.presetIndex = presetIndex
        val setting = presets[presetIndex]
        binding.presetNameText?.text = setting.name
        binding.presetIcon?.setImageResource(EqualizerThemeManager.getIcon(mainActivity, setting.icon))
        binding.presetGroup?.visibility = View.INVISIBLE
        binding.presetIcon?.setColorFilter(Color.WHITE)
        applyPresetToSeekBars(presetIndex)
    }

    /**
     * 主题改变后，重新加载均衡器页面并更新均衡器
     */
    fun reloadEqualizer() {
        // Order matters: initSeekBars rebuilds the bars and empties bandLevels, showPresetPopup
        // refreshes the list, and updateControls refills the levels from settings.
        initSeekBars()
        showPresetPopup()
        updateControls(false)
        // A band-count change resets the service's bands, so it takes the levels shown here.
        bandLevels?.forEachIndexed { band, level -> notifyBandChanged(band, level) }
        // Reapplies the theme colors to the new bars using the host's current switch state.
        val enable = callback?.isEqualizerEnabled()?:false
        setEqualizerColors(enable)
        animationPending = true
        startEntryAnimation()
    }

    fun startEntryAnimation() {
        // The slide runs only on API 28 and above, and only in reversed band order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AppSettings.getInstance().isReversedOrder()) {
            // Skipped after the first slide until reloadEqualizer sets animationPending again.
            if(!animationPending)return
            val container = binding.seekBarContainer ?: return
            // When halfNumber is 20, nothing is scheduled and animationPending stays true.
            if (container.halfNumber != 20) {

                val scrollView = binding.scrollView
                if (scrollView != null) {
                    val width = scrollView.width
                    // The container is offset by one scroll-view width: to the left normally, or
                    // to the right under RTL.
                    val animation: Animation = TranslateAnimation(
                        0f,
                        if (RtlUtils.isRtl()) width.toFloat() else -width.toFloat(),
                        0f,
                        0f
                    )
                    // With a duration of 0 and fillAfter, the container is held at the offset at
                    // once; SlideInAnimationListener receives this animation's callbacks.
                    animation.duration = 0
                    animation.fillAfter = true
                    animation.interpolator = AccelerateInterpolator()
                    animation.setAnimationListener(SlideInAnimationListener(scrollView, this))
                    binding.seekBarContainer?.animation = animation
                }
                // Cleared only when a container exists and halfNumber is not 20.
                animationPending = false
            }
        }
    }



    /**
     * 保存当前预设索引以及是否为自定义预设
     */
    fun saveCurrentPreset() {
        val activity = mainActivity ?: return
        // The index is stored only for a saved preset, so a custom state leaves the last saved
        // index in place.
        if (EqualizerThemeManager.presetIndex != -1) {
            SettingsUtils.savePresetIndex(
                activity,
                EqualizerThemeManager.presetIndex
            )
        }
        // The custom flag is taken from the shown name, as in onPause, but the levels are not
        // written here.
        val name = binding.presetNameText?.text?.toString()
        SettingsUtils.setCustomPreset(
            activity,
            name == resources.getString(R.string.fenvaro_custom)
        )
    }

    fun updateEnabledStateIfAttached(enable: Boolean) {
        // Ignores state changes while the fragment is detached.
        if (mainActivity != null) {
            updateEnabledState(enable)
        }
    }

    /**
     * 在切换主题的时候判断 popup是否打开
     *
     */
    fun isPopupHidden(): Boolean {
        val window = popupWindow
        // True when the popup has not been built yet or is not showing.
        return !(window != null && window.isShowing)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement VolumeListener leave callback as it was.
        if (context is VolumeListener) {
            callback = context
        }
        eqHelper = PresetRepository(context)
        // Any host that is not a MainActivity throws ClassCastException here.
        mainActivity = context as MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so coroutines and listeners that fire after detach skip their activity work.
        mainActivity = null
    }

    fun copyBands(sources: IntArray, dst: IntArray) {
        // Copies sources.size values, so dst must be at least that long. For example, 10 sources
        // into a 5-slot dst throws ArrayIndexOutOfBoundsException.
        System.arraycopy(sources, 0, dst, 0, sources.size)
    }

    fun notifyBandChanged(band: Int, level: Int) {
        // Does nothing when no host callback is set.
        callback?.onBandChanged(band, level)
    }

    fun onEqualizerStateChanged(enable: Boolean) {
        // Routes host state changes through the attach check in updateEnabledStateIfAttached.
        updateEnabledStateIfAttached(enable)
    }
}
