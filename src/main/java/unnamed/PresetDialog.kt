package unnamed

/** Namespace of the preset dialogs' callback ([EditPresetDialog.Callback] extends it). */
interface PresetDialog {
    interface ResultCallback : unnamed.ResultCallback
}
