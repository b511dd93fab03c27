/*
 * Turns the equalizer on or off from within the service and logs each step. It either releases the
 * shared audio effect or reapplies its settings. On the main thread it then updates the
 * notification, both widgets, the preset highlight flag and a broadcast.
 */
package net.fenvaro.eq.bassbooster.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppLogger
import unnamed.IntentUtils
import unnamed.PreferenceStore
import unnamed.ReceiverRegistry

internal suspend fun selfEqualizerEnableJob(enable: Boolean, service: EQService) {
    AppLogger.log("selfEqualizerEnable_isEnable2=$enable" + "_" + service.eqAudioEffect.isEqualizerEnabled())
    if (!enable || !service.eqAudioEffect.isEqualizerEnabled()) {
        AppLogger.log("selfEqualizerEnable_isEnable3=$enable")

        // Release the effect when nothing else keeps it in use
        if (!(enable || service.eqAudioEffect.isBassEnabled() || service.eqAudioEffect.isVirtualizerEnabled() || service.eqAudioEffect.equalizerState.isDefault())) {
            // Reached only when disabling while bass and the virtualizer are off and the equalizer
            // state is not default; setEqualizerEnabled records the change only after this.
            service.eqAudioEffect.release()
        } else {
            service.eqAudioEffect.applySettings()
        }
        service.eqAudioEffect.setEqualizerEnabled(enable)

        withContext(Dispatchers.Main) {
            service.refreshNotification()
            service.switchWidget?.updateWidget(service)
            // Set before the presets widget redraws, so disabling hides the selected-row
            // highlight.
            PreferenceStore.setPresetHighlightOff(!enable)
            service.presetsWidget?.performUpdate(service)
            service.sendBroadcast(
                IntentUtils.intent(
                    service,
                    ReceiverRegistry.getInstance(service).equalizerReceiver
                ).putExtra(
                    "bundle_is_equalizer_enable",
                    service.eqAudioEffect.isEqualizerEnabled()
                )
            )
        }
    }
}
