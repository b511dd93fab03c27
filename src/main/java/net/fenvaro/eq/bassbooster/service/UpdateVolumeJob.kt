/*
 * Redraws the volume widget, doing nothing when no volume widget exists.
 */
package net.fenvaro.eq.bassbooster.service

internal suspend fun updateVolumeJob(service: EQService) = service.volumeWidget?.performUpdate(service)
