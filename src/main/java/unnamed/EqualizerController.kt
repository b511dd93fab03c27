/*
 * Holds the effect settings, loaded from EqPreferences at construction, and mirrors them onto the
 * framework AudioEffect objects. Each apply helper writes its fields to its effect only if that
 * effect exists, so values can change before init or after release and still take effect on the
 * next applySettings. setEqualizerEnabled, setBassEnabled and setVirtualizerEnabled also save to
 * EqPreferences; the level and reverb setters only change memory. Effect calls go through safe or
 * create, which log failures instead of throwing.
 */
package unnamed

import android.content.Context
import android.media.audiofx.AudioEffect
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import kotlin.math.abs
import kotlin.math.ln

/**
 * The audio engine of EQService: equalizer (5 or 10 logical bands, levels in millibels), bass boost,
 * virtualizer (strengths 0..1000) and preset reverb on one audio session (0 = the output mix).
 * The values live here and are pushed to the effects; release() drops the effects, applySettings()
 * builds them again.
 */
class EqualizerController @JvmOverloads constructor(private val context: Context, val audioSession: Int = 0) {
    /**
     * These are null until the matching init call and again after release; every use checks for
     * null.
     */
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var reverb: PresetReverb? = null

    /**
     * Sized to the band count at construction; initEqualizer reloads it if BandConfig's count has
     * changed since.
     */
    var bandLevels: IntArray = EqPreferences.getBandLevels(context, BandConfig.getBandCount())
        private set
    private var equalizerEnabled = EqPreferences.isEnabled(context)
    private var bassEnabled = EqPreferences.isBassEnabled(context)
    private var virtualizerEnabled = EqPreferences.isVirtualizerEnabled(context)
    private var bassLevel = EqPreferences.getBassLevel(context)
    private var virtualizerLevel = EqPreferences.getVirtualizerLevel(context)
    private var reverbPreset = EqPreferences.getReverbPreset(context)

    val equalizerState = EqualizerState()

    inner class EqualizerState {
        /** True while every band is flat and bass and virtualizer are 0. */
        fun isDefault(): Boolean = bandLevels.all { it == 0 } && bassLevel == 0 && virtualizerLevel == 0
    }

    /** Builds the equalizer and loads the saved levels for the current band count; throws if the device has none. */
    fun initEqualizer() {
        // Not wrapped in create, unlike the other effects, so a failure here reaches the caller.
        if (equalizer == null) equalizer = Equalizer(0, audioSession)
        val count = BandConfig.getBandCount()
        // Switching from 5 to 10 bands, for example, reloads 10 levels from preferences and drops
        // any unsaved in-memory edits.
        if (bandLevels.size != count) bandLevels = EqPreferences.getBandLevels(context, count)
        safe { equalizer?.enabled = equalizerEnabled }
    }

    fun initBassBoost() {
        // create returns null on failure, so applyBass does nothing until a later init succeeds.
        if (bassBoost == null) bassBoost = create { BassBoost(0, audioSession) }
        applyBass()
    }

    fun initVirtualizer() {
        if (virtualizer == null) virtualizer = create { Virtualizer(0, audioSession) }
        applyVirtualizer()
    }

    fun initReverb() {
        if (reverb == null) reverb = create { PresetReverb(0, audioSession) }
        applyReverb()
    }

    fun releaseEqualizer() {
        safe { equalizer?.release() }
        equalizer = null
    }

    fun resetBandLevels() {
        // All zeros at the current band count; nothing reaches the device until applyBandLevels
        // runs, and nothing is saved.
        bandLevels = IntArray(BandConfig.getBandCount())
    }

    /** Pushes the logical band levels to the device bands (each device band takes the mean of the logical bands nearest to it). */
    fun applyBandLevels() {
        val eq = equalizer ?: return
        safe {
            // The device band count can differ from the logical one, so levels are mapped rather
            // than copied.
            val physical = eq.numberOfBands.toInt()
            if (physical <= 0) return@safe
            // bandLevelRange holds [min, max] in millibels, used below to clamp each level.
            val range = eq.bandLevelRange
            val freqs = BandConfig.getFrequencies()
            val sums = IntArray(physical)
            val counts = IntArray(physical)
            for (i in bandLevels.indices) {
                // A logical band with no configured frequency is treated as 1000 Hz.
                val p = nearestBand(eq, physical, freqs.getOrElse(i) { 1000 }, i)
                sums[p] += bandLevels[i]
                counts[p]++
            }
            for (p in 0 until physical) {
                // Integer mean: logical levels 300 and -100 landing on one device band give 100. A
                // device band that no logical band landed on copies the logical band at the same
                // relative position, so device band 3 of 5 with 10 logical bands reads logical
                // band 6.
                val level = if (counts[p] > 0) sums[p] / counts[p]
                else bandLevels.getOrElse(p * bandLevels.size / physical) { 0 }
                // Clamped to the device range, so 2000 with range [-1500, 1500] becomes 1500.
                eq.setBandLevel(p.toShort(), level.coerceIn(range[0].toInt(), range[1].toInt()).toShort())
            }
        }
    }

    /**
     * getCenterFreq reports milliHertz, so it is divided by 1000 and compared on a log scale. A
     * 120 Hz logical band goes to a 230 Hz device band rather than a 60 Hz one (|ln 1.92| = 0.65
     * against |ln 2| = 0.69), although it is linearly nearer to 60 Hz. Clamping to at least 1
     * keeps ln away from zero.
     */
    private fun nearestBand(eq: Equalizer, physical: Int, hz: Int, index: Int): Int {
        return try {
            (0 until physical).minByOrNull { abs(ln(eq.getCenterFreq(it.toShort()).coerceAtLeast(1) / 1000.0) - ln(hz.toDouble())) } ?: 0
        } catch (e: Exception) {
            // If the device query throws, the band is placed by its relative position: logical
            // band 7 of 10 on 5 device bands maps to 3.
            index * physical / bandLevels.size.coerceAtLeast(1)
        }
    }

    fun setBandLevel(band: Int, level: Int) {
        // Out-of-range bands are ignored; a valid level is pushed at once but not saved.
        if (band !in bandLevels.indices) return
        bandLevels[band] = level
        applyBandLevels()
    }

    fun getBandLevelRange(): Int = try {
        // Width of the device range, max minus min, so [-1500, 1500] gives 3000; 3000 is also
        // returned when there is no equalizer or the query throws.
        equalizer?.bandLevelRange?.let { it[1] - it[0] } ?: 3000
    } catch (e: Exception) {
        3000
    }

    fun isEnabled(): Boolean = equalizerEnabled

    /** The kx service's on/off: the equalizer with its reverb. */
    fun setEnabled(enabled: Boolean) = setEqualizerEnabled(enabled)

    fun isEqualizerEnabled(): Boolean = equalizerEnabled

    fun setEqualizerEnabled(enabled: Boolean) {
        equalizerEnabled = enabled
        EqPreferences.saveEnabled(context, enabled)
        safe { equalizer?.enabled = enabled }
        // Reverb follows the equalizer switch, so turning the equalizer off also silences reverb.
        applyReverb()
    }

    fun isBassEnabled(): Boolean = bassEnabled

    fun setBassEnabled(enabled: Boolean) {
        bassEnabled = enabled
        EqPreferences.saveBassEnabled(context, enabled)
        applyBass()
    }

    fun isVirtualizerEnabled(): Boolean = virtualizerEnabled

    fun setVirtualizerEnabled(enabled: Boolean) {
        virtualizerEnabled = enabled
        EqPreferences.saveVirtualizerEnabled(context, enabled)
        applyVirtualizer()
    }

    fun getBassLevel(): Int = bassLevel

    fun setBassLevel(level: Int) {
        // Clamped to the 0..1000 strength range, so 1200 becomes 1000.
        bassLevel = level.coerceIn(0, 1000)
        applyBass()
    }

    fun getVirtualizerLevel(): Int = virtualizerLevel

    fun setVirtualizerLevel(level: Int) {
        virtualizerLevel = level.coerceIn(0, 1000)
        applyVirtualizer()
    }

    fun getReverbPreset(): Int = reverbPreset

    fun setReverbPreset(preset: Short) {
        // Stored unchecked; a preset the device rejects fails inside applyReverb and is only
        // logged.
        reverbPreset = preset.toInt()
        applyReverb()
    }

    /** Whether this app still controls the equalizer (another app with higher priority may take it). */
    fun hasControl(): Boolean = try {
        // With no equalizer built, control is reported as held.
        equalizer?.hasControl() ?: true
    } catch (e: Exception) {
        true
    }

    /** Builds any released effect again and pushes every stored value. */
    fun applySettings() {
        // A failed init is only logged here, so a device without an equalizer still gets bass,
        // virtualizer and reverb.
        if (equalizer == null) safe { initEqualizer() }
        // Only the equalizer needs this explicit push; the init calls below apply their own
        // values.
        applyBandLevels()
        initBassBoost()
        initVirtualizer()
        initReverb()
    }

    /** Silences every effect, keeping the stored values. */
    fun stop() {
        // The stored switches stay as they are. Bass, virtualizer and reverb regain their enabled
        // state on their next apply; the equalizer regains it only through setEqualizerEnabled or
        // initEqualizer.
        for (effect in listOf<AudioEffect?>(equalizer, bassBoost, virtualizer, reverb)) safe { effect?.enabled = false }
    }

    fun release() {
        // Every effect is released even if one release throws; clearing the references lets the
        // init calls rebuild them.
        for (effect in listOf<AudioEffect?>(equalizer, bassBoost, virtualizer, reverb)) safe { effect?.release() }
        equalizer = null
        bassBoost = null
        virtualizer = null
        reverb = null
    }

    private fun applyBass() {
        val b = bassBoost ?: return
        safe {
            b.setStrength(bassLevel.toShort())
            // Enabled only with the switch on and a non-zero strength, so strength 0 turns the
            // effect off.
            b.enabled = bassEnabled && bassLevel > 0
        }
    }

    private fun applyVirtualizer() {
        val v = virtualizer ?: return
        safe {
            v.setStrength(virtualizerLevel.toShort())
            v.enabled = virtualizerEnabled && virtualizerLevel > 0
        }
    }

    private fun applyReverb() {
        val r = reverb ?: return
        safe {
            r.preset = reverbPreset.toShort()
            // PRESET_NONE counts as off even while the equalizer is on.
            r.enabled = equalizerEnabled && reverbPreset != PresetReverb.PRESET_NONE.toInt()
        }
    }

    /**
     * Catches any Throwable, errors included, logs it and returns null.
     */
    private inline fun <T> create(block: () -> T): T? = try {
        block()
    } catch (e: Throwable) {
        DebugLog.error(e)
        null
    }

    /**
     * The result-less form of create: a failure inside stops the rest of the block, so a throwing
     * setStrength leaves the enabled state unchanged.
     */
    private inline fun safe(block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            DebugLog.error(e)
        }
    }
}
