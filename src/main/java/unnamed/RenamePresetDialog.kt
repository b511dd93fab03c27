package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import music.bassbooster.equalizer.R

/** Renames or deletes the long-pressed preset. */
class RenamePresetDialog(context: Context, presetName: String) :
    EditPresetDialog(context, R.string.preset_rename_title, presetName) {

    override fun addButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.preset_rename, null)
            .setNeutralButton(R.string.preset_delete) { _, _ -> dialogListener?.onDelete(callback) }
    }

    override fun onNameEntered(name: String) {
        dialogListener?.onRename(name, callback)
    }
}
