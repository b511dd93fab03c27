/*
 * Turns the virtualizer on or off from within the service, either releasing the shared audio
 * effect or reapplying its settings. After recording the flag it refreshes the notification and
 * switch widget on the main thread and sends a broadcast limited to this package.
 */
package net.fenvaro.eq.bassbooster.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.IntentUtils
import unnamed.ReceiverRegistry

internal suspend fun selfVirtualizerEnableJob(enable: Boolean, service: EQService) {
    // Does nothing only when asked to enable a virtualizer that is already on.
    if (!enable || !service.eqAudioEffect.isVirtualizerEnabled()) {
        // Release the effect when nothing else keeps it in use
        if (!(service.eqAudioEffect.isEqualizerEnabled() || service.eqAudioEffect.isBassEnabled() || enable || service.eqAudioEffect.equalizerState.isDefault())) {
            service.eqAudioEffect.release()
        } else {
            service.eqAudioEffect.applySettings()
        }
        service.eqAudioEffect.setVirtualizerEnabled(enable)
        // The broadcast reads isVirtualizerEnabled after setVirtualizerEnabled, so it carries the
        // new state.
        withContext(Dispatchers.Main) {
            service.refreshNotification()
            service.switchWidget?.updateWidget(service)
            service.sendBroadcast(
                IntentUtils.intent(
                    service,
                    ReceiverRegistry.getInstance(service).virtualizerReceiver
                ).setPackage(
                    service.packageName
                ).putExtra(
                    "bundle_is_virtualizer_enable",
                    service.eqAudioEffect.isVirtualizerEnabled()
                )
            )
        }
    }
}
