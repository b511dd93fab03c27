/*
 * Turns the bass effect on or off from within the service. It then either releases the shared
 * audio effect or reapplies its settings, and records the new flag. On the main thread it
 * refreshes the notification and the switch widget, and sends a broadcast limited to this package.
 */
package net.fenvaro.eq.bassbooster.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.IntentUtils
import unnamed.ReceiverRegistry

internal suspend fun selfBassEnableJob(enable: Boolean, service: EQService) {
    // Skips only a repeated enable: with enable=true while bass is already on, nothing happens.
    if (!enable || !service.eqAudioEffect.isBassEnabled()) {
        // Release the effect when nothing else keeps it in use
        if (!(service.eqAudioEffect.isEqualizerEnabled() || enable || service.eqAudioEffect.isVirtualizerEnabled() || service.eqAudioEffect.equalizerState.isDefault())) {
            service.eqAudioEffect.release()
        } else {
            service.eqAudioEffect.applySettings()
        }
        service.eqAudioEffect.setBassEnabled(enable)
        withContext(Dispatchers.Main) {
            service.refreshNotification()
            service.switchWidget?.updateWidget(service)
            service.sendBroadcast(
                IntentUtils.intent(
                    service,
                    ReceiverRegistry.getInstance(service).bassReceiver
                ).setPackage(
                    service.packageName
                ).putExtra(
                    "bundle_is_bass_enable",
                    service.eqAudioEffect.isBassEnabled()
                )
            )
        }
    }
}
