/*
 * Shows two strength sliders, for bass and for virtualizer, each paired with an on/off switch, and
 * passes user changes to the hosting activity through VolumeListener. onAttach stores the host,
 * and onCreateView builds the binding. onActivityCreated then restores the saved strengths into
 * the sliders before it attaches the slider listeners. Slider moves are scaled to a tenfold
 * strength and kept in the fields. They are sent to callback on a background coroutine, and both
 * values are committed together when the finger lifts. Switch toggles and refreshSwitches both go
 * through updateSwitchState, which enables the sliders and reapplies the current theme.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import music.bassbooster.equalizer.R
import net.fenvaro.eq.bassbooster.activity.MainActivity
import net.fenvaro.eq.bassbooster.view.SwitchButton

class BassFragment : BaseFragment(), SwitchButton.OnChangeListener {
    
    /**
     * Assigned in onCreateView, so any binding access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentBassBinding
    
    /**
     * Set only when the host implements VolumeListener; while null, every call made through it is
     * skipped.
     */
    private var callback: VolumeListener? = null
    private var activity: MainActivity? = null
    /**
     * Kept at ten times the displayed percent, so 50% is held as 500.
     */
    private var bassStrength = 0
    private var virtualizerStrength = 0

    companion object {
        val bassIcons = arrayOf(
            R.drawable.bass_ic_none,
            R.drawable.bass_ic_s_room,
            R.drawable.bass_ic_m_room,
            R.drawable.bass_ic_l_room,
            R.drawable.bass_ic_m_hall,
            R.drawable.bass_ic_l_hall,
            R.drawable.bass_ic_plate
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VolumeListener) {
            callback = context
        }
        // A host that is not MainActivity makes this cast throw ClassCastException, so the
        // fragment can only attach to that activity.
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBassBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        // The saved values are restored before the listeners below are attached, so this restore
        // is never forwarded to callback through them.
        bassStrength = SettingsUtils.loadBassStrength(activity)
        binding.bassSlider?.progress = bassStrength

        virtualizerStrength = SettingsUtils.loadVirtualizerStrength(activity)
        binding.virtualizerSlider?.progress = virtualizerStrength
        
        // The labels read the slider's own percent here, while the listeners later derive them
        // from the stored strength.
        binding.bassValue?.text = "${binding.bassSlider?.percent}%"
        binding.virtualizerValue?.text = "${binding.virtualizerSlider?.percent}%"
        
        binding.bassSlider?.setOnPercentChangeListener(object : PercentSlider.OnPercentChangeListener {
            override fun onPercentChanged(percent: Int, isEnable: Boolean) {
                // A percent of 65 is stored as 650, and the label divides it back to show "65%".
                bassStrength = percent * 10
                binding.bassValue?.text = "${bassStrength / 10}%"
                // The callback runs on Dispatchers.Default in a fresh scope that is not tied to
                // the fragment's lifecycle.
                CoroutineScope(Dispatchers.Default).launch {
                    callback?.onBassStrengthChanged(bassStrength)
                }
            }
            // Touching a slider while it is disabled shakes its switch so the user sees what must
            // be turned on.
            override fun onDisabledTouched() {
                shakeBassSwitch()
            }
            override fun onTouchStart() {
                callback?.onDragStart()
            }
            // On release, both current strengths are reported together, so the receiver always
            // gets a matching pair; the progress argument is not used.
            override fun onTouchEnd(progress: Int) {
                callback?.onStrengthsCommitted(bassStrength, virtualizerStrength)
            }
        })
        
        // Same flow as the bass listener, but it updates the virtualizer field, its label and
        // onVirtualizerStrengthChanged.
        binding.virtualizerSlider?.setOnPercentChangeListener(object : PercentSlider.OnPercentChangeListener {
            override fun onPercentChanged(percent: Int, isEnable: Boolean) {
                virtualizerStrength = percent * 10
                binding.virtualizerValue?.text = "${virtualizerStrength / 10}%"
                CoroutineScope(Dispatchers.Default).launch {
                    callback?.onVirtualizerStrengthChanged(virtualizerStrength)
                }
            }
            override fun onDisabledTouched() {
                shakeVirtualizerSwitch()
            }
            override fun onTouchStart() {
                callback?.onDragStart()
            }
            override fun onTouchEnd(progress: Int) {
                callback?.onStrengthsCommitted(bassStrength, virtualizerStrength)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Each resume writes the sliders' current progress back to settings; a missing slider is
        // saved as 0.
        SettingsUtils.saveBassStrength(activity, binding.bassSlider?.progress ?: 0)
        SettingsUtils.saveVirtualizerStrength(activity, binding.virtualizerSlider?.progress ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Both switches share this fragment as their listener, and onCheckedChanged tells them
        // apart by view id.
        binding.bassSwitch?.setOnchangeListener(this)
        binding.virtualizerSwitch?.setOnchangeListener(this)
    }

    override fun onCheckedChanged(v: View, isChecked: Boolean) {
        when (v.id) {
            R.id.sb_bass -> {
                // The other switch's current state is passed along, so both sliders are
                // re-evaluated in one call.
                updateSwitchState(isChecked, binding.virtualizerSwitch.isChecked)
                callback?.onBassChanged(isChecked)
            }
            R.id.sb_virtualizer -> {
                updateSwitchState(binding.bassSwitch.isChecked, isChecked)
                callback?.onVirtualizerChanged(isChecked)
            }
        }
    }

    /**
     * Cập nhật trạng thái SwitchButton và enable/disable các SliderView tương ứng
     */
    fun updateSwitchState(bassOn: Boolean, virtualizerOn: Boolean) {
        // The enable flags are set before refreshSlider so that the redraw reflects the new state.
        binding.bassSlider?.isEnable = bassOn
        binding.virtualizerSlider?.isEnable = virtualizerOn
        val theme = EqualizerThemeManager.currentTheme
        binding.bassSlider?.refreshSlider()
        binding.virtualizerSlider?.refreshSlider()
        // Colors need a Context, so when the fragment is detached they are skipped, but the
        // bitmaps and switch display below are still updated.
        context?.let { ctx ->
            binding.container?.setBackgroundColor(ContextCompat.getColor(ctx, theme.background))
            binding.bassTitle?.setTextColor(ContextCompat.getColor(ctx, theme.textPrimary))
            binding.virtualizerTitle?.setTextColor(ContextCompat.getColor(ctx, theme.textPrimary))
            binding.bassValue?.setTextColor(ContextCompat.getColor(ctx, theme.textSecondary))
            binding.virtualizerValue?.setTextColor(ContextCompat.getColor(ctx, theme.textSecondary))
        }
        binding.bassSwitch?.setOnBitmap(theme.onBitmap)
        binding.bassSwitch?.setOffBitmap(theme.offBitmap)
        binding.virtualizerSwitch?.setOnBitmap(theme.onBitmap)
        binding.virtualizerSwitch?.setOffBitmap(theme.offBitmap)
        binding.bassSwitch?.setIsShow(bassOn)
        binding.virtualizerSwitch?.setIsShow(virtualizerOn)
    }

    /**
     * Hiệu ứng shake khi click vào SliderView đang bị disable
     */
    private fun shakeBassSwitch() {
        // The shake runs only while the switch is off. It moves 10 px each way for 500 ms, and
        // CycleInterpolator(3) makes three full swings. clearAnimation first restarts a shake that
        // is still running.
        val btn = binding.bassSwitch ?: return
        if (!btn.isChecked) {
            val shake = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
                duration = 500
                interpolator = CycleInterpolator(3f)
            }
            btn.clearAnimation()
            btn.startAnimation(shake)
            activity?.let { act ->
                Toast.makeText(act, getString(R.string.equalizer2_turn_on_bass_boost), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same as shakeBassSwitch but for the virtualizer switch, with its own toast text.
     */
    private fun shakeVirtualizerSwitch() {
        val btn = binding.virtualizerSwitch ?: return
        if (!btn.isChecked) {
            val shake = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
                duration = 500
                interpolator = CycleInterpolator(3f)
            }
            btn.clearAnimation()
            btn.startAnimation(shake)
            activity?.let { act ->
                Toast.makeText(act, getString(R.string.equalizer2_turn_on_virtualizer), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reset các slider về trạng thái mặc định
     */
    fun resetSliders() {
        // Only the sliders are reset; bassStrength and virtualizerStrength change only if the
        // sliders' listeners fire.
        binding.bassSlider?.resetToDefault()
        binding.virtualizerSlider?.resetToDefault()
    }
    
    /**
     * Cập nhật trạng thái bật/tắt cho BassSlider
     */
    fun setBassEnabled(enabled: Boolean) {
        // Affects only the bass slider and switch, and does not notify callback.
        binding.bassSlider?.isEnable = enabled
        binding.bassSlider?.refreshSlider()
        binding.bassSwitch?.setIsShow(enabled)
    }

    /**
     * Cập nhật trạng thái bật/tắt cho VirtualizerSlider
     */
    fun setVirtualizerEnabled(enabled: Boolean) {
        binding.virtualizerSlider?.isEnable = enabled
        binding.virtualizerSlider?.refreshSlider()
        binding.virtualizerSwitch?.setIsShow(enabled)
    }
    
    /**
     * Cập nhật giá trị Bass strength từ code
     */
    fun setBassStrength(strength: Int) {
        // Expects the tenfold scale, and integer division truncates, so 735 shows "73%"; callback
        // is not notified.
        this.bassStrength = strength
        binding.bassSlider?.progress = bassStrength
        binding.bassValue?.text = "${bassStrength/10}%"
    }

    /**
     * Cập nhật giá trị Virtualizer strength từ code
     */
    fun setVirtualizerStrength(strength: Int) {
        this.virtualizerStrength = strength
        binding.virtualizerSlider?.progress = virtualizerStrength
        binding.virtualizerValue?.text = "${virtualizerStrength/10}%"
    }

    override fun refreshSwitches() {
        // Returns when there is no view, because updateSwitchState writes to binding views; with
        // no callback, both effects count as off.
        if (view == null) return
        val bassOn = callback?.isBassEnabled() ?: false
        val virtOn = callback?.isVirtualizerEnabled() ?: false
        updateSwitchState(bassOn, virtOn)
    }

    /**
     * Returns the tenfold value, not the displayed percent.
     */
    fun getBassStrength(): Int = bassStrength

    fun getVirtualizerStrength(): Int = virtualizerStrength
}
