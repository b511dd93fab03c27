/*
 * Shows a volume slider whose range runs past the system maximum, plus a grid of preset boost
 * levels, and keeps the system music stream, a boost amount and the host listener in step. The
 * lower half of the slider maps onto the music stream volume index. The upper half holds the
 * stream at its maximum and turns the excess into a boost value, which is sent to
 * VolumeListener.applyBoost and saved through VolumePrefs. Preset taps, slider drags and outside
 * volume changes all end in the same steps: move the slider, rewrite the percent text, then
 * reselect the preset whose formatted text matches. onCreate must run before initData so that
 * maxVolume is known.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import music.bassbooster.equalizer.R

/**
 * Hosted by an activity that may implement VolumeListener; every callback to it is skipped when
 * the host does not.
 */
class VolumeFragment : BaseFragment(), BoostLevelAdapter.VolumeChangeListener {
    private lateinit var binding: FragmentVolumeBinding

    /**
     * Set in onAttach only when the host implements VolumeListener and cleared in onDetach, so
     * each use goes through a null-safe call.
     */
    private var volumeListener: VolumeListener? = null
    /**
     * Boost in slider units, not percent: applyVolumePercent sets it to (percent - 100) * maxValue
     * / 100, so 150% on a slider with maxValue 1000 gives 500; 0 means no boost.
     */
    private var boostPercent = 0
    private var adapter: BoostLevelAdapter? = null
    private var audioManager: AudioManager? = null
    /**
     * Highest music stream index, read once in onCreate; 0 if no AudioManager was available.
     */
    private var maxVolume = 0
    /**
     * Last known music stream index; onVolumeChanged compares against it to drop repeated reports.
     */
    private var currentVolume = 0

    /**
     * Runs hideBoostHint on the main thread; callers remove it before posting, so the hint hides
     * 500 ms after the last change rather than the first.
     */
    private val handler = Handler(Looper.getMainLooper())
    /** 自动隐藏提示 */
    private val hideBoostHint = Runnable { volumeListener?.setHintVisible(false) }

    override fun onDetach() {
        super.onDetach()
        // 清除引用
        volumeListener = null
    }

    /**
     * initData relies on maxVolume from onCreate and on the binding from onCreateView, both set
     * earlier in the fragment lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onFragmentResume() {
        refreshTheme()
        volumeListener?.onResumed()
    }

    override fun onBoostSelected(position: Int, percent: Int) {
        if (context == null) return
        // Tapping the level that is already selected does nothing, so the dialog and the volume
        // change are not repeated.
        if (adapter?.selectedPosition == position) return
        // The last, highest level asks for confirmation while the boost hint setting is on; any
        // other level is applied at once.
        context?.let { ctx ->
            if (position == BoostLevelAdapter.BOOST_LEVELS.size - 1
                && EqualizerSettings.boostHintOn(ctx)
            ) {
                val volTheme = EqualizerThemeManager.currentTheme
                // Buttons get null listeners here and real ones after show(), because getButton
                // returns the buttons only once the dialog is shown; the handlers then dismiss by
                // hand.
                val dialog = AlertDialog.Builder(ctx)
                    .setTitle(requireContext().getString(R.string.promotion_tips))
                    .setMessage(requireContext().getString(R.string.equalizer2_tips_max_volume))
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setCancelable(true)
                    .show()
                dialog.apply {
                    // Confirming turns the hint setting off, then runs the same steps as the
                    // direct branch below.
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { _ ->
                        EqualizerSettings.setBoostHintEnabled(ctx, false)
                        adapter?.selectPosition(position)
                        applyVolumePercent(percent, true)
                        // 同步音量
                        binding.volumeSlider?.let {
                            // Slider progress is percent/200 of its range, so 150% on maxValue
                            // 1000 gives progress 750.
                            it.setProgress((it.maxValue * percent / 200f).toInt())
                        }
                        // 同步文本
                        binding.percentText?.let {
                            it.text = String.format(ctx.getString(R.string.equalizer2_format_big_notification_subtitle), percent)
                        }
                        volumeListener?.let {
                            it.setPercent(percent)
                            it.refreshHint()
                        }
                        // Saved after applyVolumePercent so that the stored boost is the one just
                        // computed.
                        VolumePrefs.saveBoostPercent(ctx, boostPercent)
                        dismiss()
                    }
                    getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { dismiss() }
                    getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(ctx, volTheme.positiveButtonColor))
                    getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(ctx, android.R.color.black))
                }
            } else {
                // Cancel any pending hide so that the hint shown next is not hidden early.
                handler.removeCallbacks(hideBoostHint)
                volumeListener?.setHintVisible(true)
                adapter?.selectPosition(position)
                applyVolumePercent(percent, true)
                // 同步音量
                binding.volumeSlider?.let {
                    it.setProgress((it.maxValue * percent / 200f).toInt())
                }
                // 同步文本
                binding.percentText?.let {
                    it.text = String.format(ctx.getString(R.string.equalizer2_format_big_notification_subtitle), percent)
                }
                volumeListener?.let {
                    it.setPercent(percent)
                    it.refreshHint()
                }
                VolumePrefs.saveBoostPercent(ctx, boostPercent)
                // 0.5秒后自动隐藏提示
                handler.postDelayed(hideBoostHint, 500)
            }
        }
    }

    /**
     * Pushes a state computed elsewhere into the view: volume and boost are cached as given, and
     * percent drives the icon, slider and text without touching the system stream.
     */
    fun updateVolumeState(percent: Int, volume: Int, boost: Int) {
        context ?: return
        currentVolume = volume
        boostPercent = boost
        val theme = EqualizerThemeManager.currentTheme
        if (percent <= 100) {
            binding.boostIcon?.setImageResource(
                if (percent > 0) theme.volumeOnIcon else theme.volumeOffIcon
            )
        } else {
            binding.boostIcon?.setImageResource(theme.boostIcon)
        }
        // 同步音量
        binding.volumeSlider?.let {
            it.setProgress((it.maxValue * percent / 200f).toInt())
        }
        // 同步文本
        binding.percentText?.let {
            it.text = String.format(requireContext().getString(R.string.equalizer2_format_big_notification_subtitle), percent)
            // Presets are matched by comparing formatted text, not numbers; non-matching levels
            // clear the selection before a match selects, so the result is the matching level or
            // none.
            for (i in BoostLevelAdapter.BOOST_LEVELS.indices) {
                if (binding.percentText?.text.toString() == String.format(
                        requireContext().getString(R.string.equalizer2_format_big_notification_subtitle),
                        BoostLevelAdapter.BOOST_LEVELS[i]
                    )
                ) {
                    adapter?.selectPosition(i)
                    break
                } else {
                    adapter?.clearSelection()
                }
            }
        }
    }

    /**
     * Reacts to a change of the system stream index: boostPercent drops to 0 and the slider moves
     * into its lower half.
     */
    fun onVolumeChanged(index: Int) {
        AppLogger.logDebug("volume=" + index + "_mVolume=" + currentVolume)
        if (context == null) return
        if (index == currentVolume) return
        currentVolume = index
        val theme = EqualizerThemeManager.currentTheme
        binding.boostIcon?.setImageResource(
            if (currentVolume > 0) theme.volumeOnIcon else theme.volumeOffIcon
        )
        boostPercent = 0
        // 同步音量
        binding.volumeSlider?.let {
            // Maps the index onto the lower half: with maxVolume 15 and maxValue 1000, index 9
            // gives 9/15 * 500 = 300.
            it.setProgress((currentVolume * 1f / maxVolume * (it.maxValue / 2f)).toInt())
            // 同步文本
            binding.percentText?.let { t ->
                t.text = String.format(requireContext().getString(R.string.equalizer2_format_big_notification_subtitle), it.percent)
            }
            AppLogger.logDebug("setVolumeValue_it.percent=" + it.percent)
            volumeListener?.setPercent(it.percent)
        }
        for (i in BoostLevelAdapter.BOOST_LEVELS.indices) {
            if (binding.percentText?.text.toString() == String.format(
                    requireContext().getString(R.string.equalizer2_format_big_notification_subtitle),
                    BoostLevelAdapter.BOOST_LEVELS[i]
                )
            ) {
                adapter?.selectPosition(i)
                // return ends the whole method once a level matches.
                return
            } else {
                adapter?.clearSelection()
            }
        }
    }


    /**
     * Builds the initial state from the live stream volume: at the maximum the saved boost is
     * restored into the upper half of the slider; below it the boost is reset to 0 and saved.
     */
    private fun initData() {
        if (audioManager == null) {
            audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }
        // A failed read leaves currentVolume at its previous value.
        try {
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Boost levels are laid out four per row.
        binding.boostList?.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        binding.boostList?.itemAnimator = DefaultItemAnimator()
        adapter = BoostLevelAdapter(context)
        adapter?.setVolumeChangeListener(this)
        binding.boostList?.adapter = adapter
        val theme = EqualizerThemeManager.currentTheme
        if (currentVolume >= maxVolume) {
            // 在 boost 范围
            context?.let { ctx ->
                boostPercent = VolumePrefs.loadBoostPercent(ctx)
            }
            binding.volumeSlider?.let {
                // Inverse of the boost formula in applyVolumePercent: boost 500 on maxValue 1000
                // gives (0.5 + 1) / 2 * 1000 = 750, the 150% point.
                it.setProgress(((boostPercent * 1f / it.maxValue + 1) / 2f * it.maxValue).toInt())
            }
        } else {
            // 不在 boost 范围
            boostPercent = 0
            // 设定音量
            binding.volumeSlider?.let {
                it.setProgress((currentVolume * 1f / maxVolume * (it.maxValue / 2f)).toInt())
            }
            context?.let { ctx -> VolumePrefs.saveBoostPercent(ctx, boostPercent) }
        }
        binding.volumeSlider?.let {
            binding.boostIcon?.setImageResource(if (it.percent <= 100) {
                if (it.percent > 0) theme.volumeOnIcon else theme.volumeOffIcon
            } else {
                theme.boostIcon
            })
        }
        // The restored or reset boost is sent to the listener whether or not it changed.
        CoroutineScope(Dispatchers.Main).launch { volumeListener?.applyBoost(boostPercent) }
        AppLogger.logInfo("volumePercent=$boostPercent")
        context?.let { ctx ->
            binding.percentText?.also {
                it.text = String.format(ctx.getString(R.string.equalizer2_format_big_notification_subtitle), binding.volumeSlider?.percent ?: 0)
            }
        }
        volumeListener?.setPercent(binding.volumeSlider?.percent ?: 0)
        binding.volumeSlider?.let {
            // Dragging only saves the current boost, reselects presets and keeps the hint alive;
            // the volume and boost change in onPercentCommitted.
            it.setOnPercentChangeListener(object : PercentChangeListener {
                override fun onPercentChanged(percent: Int) {
                    AppLogger.logInfo("volumePercent=$boostPercent")
                    context?.let { ctx ->
                        VolumePrefs.saveBoostPercent(ctx, boostPercent)
                        for (i in BoostLevelAdapter.BOOST_LEVELS.indices) {
                            if (binding.percentText?.text.toString() == String.format(
                                    ctx.getString(R.string.equalizer2_format_big_notification_subtitle),
                                    BoostLevelAdapter.BOOST_LEVELS[i]
                                )
                            ) {
                                adapter?.selectPosition(i)
                                break
                            } else {
                                adapter?.clearSelection()
                            }
                        }
                    }
                    volumeListener?.setPercent(binding.volumeSlider?.percent ?: 0)
                    // Restart the 500 ms hide timer on each change.
                    handler.removeCallbacks(hideBoostHint)
                    handler.postDelayed(hideBoostHint, 500)
                }

                // Shows the hint for the whole drag; the pending hide is cancelled, so the hint
                // stays until a later change restarts the timer.
                override fun onTrackingStarted() {
                    volumeListener?.refreshHint()
                    handler.removeCallbacks(hideBoostHint)
                    volumeListener?.setHintVisible(true)
                }

                override fun onTrackingStopped() {}

                // Applies the committed percent to the system stream and boost, and clears any
                // preset selection even if the value equals a preset.
                override fun onPercentCommitted(percent: Int, isFinal: Boolean) {
                    applyVolumePercent(percent, true)
                    context?.let { ctx ->
                        binding.percentText?.also {
                            it.text = String.format(ctx.getString(R.string.equalizer2_format_big_notification_subtitle), percent)
                        }
                    }
                    adapter?.clearSelection()
                }
            })
        }
        // Selects the preset that matches the initial text, if any.
        context?.let { ctx ->
            for (i in BoostLevelAdapter.BOOST_LEVELS.indices) {
                if (binding.percentText?.text.toString() == String.format(
                        ctx.getString(R.string.equalizer2_format_big_notification_subtitle),
                        BoostLevelAdapter.BOOST_LEVELS[i]
                    )
                ) {
                    adapter?.selectPosition(i)
                    return
                }
            }
        }
    }

    /**
     * Reapplies theme colors and the icon, and rebinds the adapter so that the preset cells redraw
     * with the new theme.
     */
    fun refreshTheme() {
        if (context == null) return
        val theme = EqualizerThemeManager.currentTheme
        binding.volumeSlider?.setEnable(true)
        binding.volumeSlider?.refresh()
        context?.let { ctx ->
            binding.percentText?.setTextColor(ContextCompat.getColor(ctx, theme.percentTextColor))
            binding.hintText?.setTextColor(ContextCompat.getColor(ctx, theme.hintTextColor))
        }
        binding.volumeSlider?.let {
            binding.boostIcon?.setImageResource(
                if (it.percent <= 100) {
                    if (it.percent > 0) theme.volumeOnIcon else theme.volumeOffIcon
                } else {
                    theme.boostIcon
                }
            )
        }
        adapter?.notifyDataSetChanged()
        if (audioManager == null) {
            audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }
    }

    fun refreshBoostState() {
        // This only acts at full system volume and while the fragment is added.
        if (currentVolume != maxVolume || !isAdded) return
        volumeListener?.refreshHint()
        binding.volumeSlider?.updateMaxState()
    }

    /**
     * Sets the music stream with no flag bits, so no system volume panel appears; a
     * SecurityException from setStreamVolume is logged, and the volume stays unchanged.
     */
    private fun setSystemVolume(volume: Int) {
        if (context == null) return
        try {
            if (audioManager == null) {
                audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            }
            audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        } catch (se: SecurityException) {
            se.printStackTrace()
            AppLogger.logError(se)
        }
    }

    /**
     * Splits a slider percent: up to 100 it sets the stream index; above 100 it holds the stream
     * at maximum and turns the excess into boostPercent.
     */
    private fun applyVolumePercent(percent: Int, fromUser: Boolean) {
        val theme = EqualizerThemeManager.currentTheme
        if (percent <= 100) {
            binding.boostIcon?.setImageResource(
                if (percent > 0) theme.volumeOnIcon else theme.volumeOffIcon
            )
            // rint rounds half to even: maxVolume 15 at 50% gives 7.5, which becomes 8.
            currentVolume = Math.rint(maxVolume * percent / 100.0).toInt()
            setSystemVolume(currentVolume)
            // Only a user change under 100%, with an active boost and a listener present, clears
            // the boost and notifies; otherwise boostPercent is left as is.
            if (fromUser && volumeListener != null && boostPercent > 0) {
                boostPercent = 0
                CoroutineScope(Dispatchers.Main).launch { volumeListener?.applyBoost(boostPercent) }
            }
        } else {
            binding.boostIcon?.setImageResource(theme.boostIcon)
            // Entering boost only raises the stream and never lowers it.
            if (currentVolume < maxVolume) {
                currentVolume = maxVolume
                setSystemVolume(maxVolume)
            }
            binding.volumeSlider?.let {
                boostPercent = ((percent - 100) * it.maxValue / 100f).toInt()
            }
            if (fromUser && volumeListener != null) {
                CoroutineScope(Dispatchers.Main).launch { volumeListener?.applyBoost(boostPercent) }
            }
        }
    }

    /**
     * Acts only while a positive boost is saved: it reads the stream index, drops the boost to 0,
     * moves the slider into the lower half and saves 0.
     */
    fun syncVolumeFromSystem() {
        context ?: return
        if (VolumePrefs.loadBoostPercent(requireContext()) <= 0) return
        try {
            // Uses audioManager as already set; if it is null, the index becomes 0.
            currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val theme = EqualizerThemeManager.currentTheme
        binding.boostIcon?.setImageResource(
            if (currentVolume > 0) theme.volumeOnIcon else theme.volumeOffIcon
        )
        boostPercent = 0
        // 同步音量
        binding.volumeSlider?.let {
            it.setProgress((currentVolume * 1f / maxVolume * (it.maxValue / 2f)).toInt())
            // 同步文本
            binding.percentText?.also { t ->
                t.text = String.format(requireContext().getString(R.string.equalizer2_format_big_notification_subtitle), it.percent)
            }
            volumeListener?.setPercent(it.percent)
        }
        VolumePrefs.saveBoostPercent(requireContext(), boostPercent)
        for (i in BoostLevelAdapter.BOOST_LEVELS.indices) {
            if (binding.percentText?.text.toString() == String.format(
                    requireContext().getString(R.string.equalizer2_format_big_notification_subtitle),
                    BoostLevelAdapter.BOOST_LEVELS[i]
                )
            ) {
                adapter?.selectPosition(i)
                return
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host becomes the listener only if it implements VolumeListener.
        if (context is VolumeListener) volumeListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after onAttach, so context is available; a missing AudioManager leaves maxVolume at
        // 0.
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        // The binding is lateinit, so a method that reads it before this point throws.
        binding = FragmentVolumeBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    companion object

    fun resetBoostView() {
        binding.volumeSlider?.reset()
    }
}
