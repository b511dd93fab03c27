package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import music.bassbooster.equalizer.R

/** Saves the custom band levels under a new preset name. */
class NewPresetDialog(context: Context) : EditPresetDialog(context, R.string.preset_save_title, "") {

    override fun addButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.preset_save, null)
    }

    override fun onNameEntered(name: String) {
        dialogListener?.onSave(name, callback)
    }
}
