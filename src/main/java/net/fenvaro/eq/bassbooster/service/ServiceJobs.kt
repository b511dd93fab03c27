package net.fenvaro.eq.bassbooster.service

import android.content.Intent
import android.media.AudioManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import net.fenvaro.eq.bassbooster.activity.MainActivity
import unnamed.BroadcastActions
import unnamed.DebugLog
import unnamed.IntentFactory
import unnamed.PresetRepository
import unnamed.SettingsUtils
import unnamed.VolumeLevels
import unnamed.VolumeSettings
import unnamed.WidgetActions

/** EQService's steps written in Kotlin: the effect on/off jobs and the widget actions. */
object ServiceJobs {
    const val PICK_PRESET_ACTION = "music.bassbooster.equalizerwidget_pick_preset_action"
    const val OPEN_EQ_ACTION = "music.bassbooster.equalizerwidget_open_eq_action"
    const val PRESET_UPDATE_ACTION = "music.bassbooster.equalizernotify_widget_preset_update"
    const val PRESET_UPDATE_UI_ACTION = "music.bassbooster.equalizernotify_widget_preset_update_ui"

    private val scope = MainScope() + CoroutineExceptionHandler { _, e -> DebugLog.error(e) }

    /** Runs a job at once on the calling (main) thread up to its first real suspension. */
    private fun run(service: EQService, job: suspend () -> Unit) {
        if (service.eqAudioEffect == null) return
        scope.launch(start = CoroutineStart.UNDISPATCHED) { job() }
    }

    @JvmStatic
    fun equalizerEnable(service: EQService, enable: Boolean) = run(service) { selfEqualizerEnableJob(enable, service) }

    @JvmStatic
    fun bassEnable(service: EQService, enable: Boolean) = run(service) { selfBassEnableJob(enable, service) }

    @JvmStatic
    fun virtualizerEnable(service: EQService, enable: Boolean) = run(service) { selfVirtualizerEnableJob(enable, service) }

    @JvmStatic
    fun updateVolume(service: EQService) = run(service) { updateVolumeJob(service) }

    /** Handles the widgets' service intents; false when the action is not one of theirs. */
    @JvmStatic
    fun handle(service: EQService, intent: Intent): Boolean {
        val actions = WidgetActions.from(service)
        when (val action = intent.action) {
            PICK_PRESET_ACTION -> applyPreset(service, intent.getIntExtra("pos", 0), intent.getIntExtra("id", -1))
            actions.switchAction() -> service.setEqualizerEnabled(!service.isEqualizerEnabled)
            OPEN_EQ_ACTION -> service.startActivity(IntentFactory.explicitIntent(service, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            else -> {
                val level = listOf(actions.volumeAction1(), actions.volumeAction2(), actions.volumeAction3(), actions.volumeAction4())
                    .indexOf(action)
                if (level < 0) return false
                applyVolumePercent(service, VolumeLevels.levels()[level])
            }
        }
        return true
    }

    /** Applies the preset with this id (else at this position) of the store and tells the app and widgets. */
    @JvmStatic
    fun applyPreset(service: EQService, position: Int, id: Int = -1) {
        val presets = PresetRepository(service).presets
        val index = presets.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: position
        val preset = presets.getOrNull(index) ?: return
        val controller = service.eqAudioEffect ?: return
        for (i in controller.bandLevels.indices) controller.setBandLevel(i, preset.getBandLevel(i))
        service.presetName = preset.name
        SettingsUtils.savePresetIndex(service, index)
        SettingsUtils.setCustomPreset(service, false)
        service.updateNotification()
        service.presetsWidget?.performUpdate(service)
        service.sendBroadcast(Intent(PRESET_UPDATE_UI_ACTION).setPackage(service.packageName))
    }

    /** The Equalizer tab's preset update: the stored custom levels, else the stored preset's, to the engine; redraws. */
    @JvmStatic
    fun applyStoredLevels(service: EQService) {
        val controller = service.eqAudioEffect ?: return
        val levels = if (SettingsUtils.isCustomPreset(service)) SettingsUtils.getLibEqualizerValue(service)
        else PresetRepository(service).presets.getOrNull(SettingsUtils.getPresetIndex(service))?.levels ?: return
        for (i in controller.bandLevels.indices) controller.setBandLevel(i, levels.getOrElse(i) { 0 })
        service.presetName = ""
        service.updateNotification()
        service.updateWidgets()
    }

    /** Volume as the volume page sets it: up to 100 % the system volume, above it the boost at full volume. */
    @JvmStatic
    fun applyVolumePercent(service: EQService, percent: Int) {
        val am = service.audioManager ?: return
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volume = if (percent <= 100) Math.rint(max * percent / 100.0).toInt() else max
        val boost = if (percent <= 100) 0 else (percent - 100) * VolumeSettings.VolumePrefs.getMax() / 100
        service.setStreamVolume(volume)
        service.setVolumeLevel(boost)
        service.sendBroadcast(Intent(BroadcastActions.getInstance(service).volumeValueAction).setPackage(service.packageName)
            .putExtra("volume_value_percent_key", percent)
            .putExtra("volume_value_volume_key", volume)
            .putExtra("volume_value_boost_key", boost))
    }
}
