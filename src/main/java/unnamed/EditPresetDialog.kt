/*
 * Shows a preset-naming dialog whose subclasses add the buttons and act on the entered name.
 * showDialog inflates the layout, lets the subclass add buttons, shows the dialog, then colours it
 * from DialogStyle.current and replaces the positive button's click handler. Because that handler
 * is set after show(), tapping the positive button never closes the dialog by itself; only
 * dismiss() does, directly or through callback. Subclasses read dialogListener, set by
 * setListener, and hand it callback.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import music.bassbooster.equalizer.R

/**
 * Dialog with a preset-name field, coloured by the current [DialogStyle]. The positive button hands a
 * new, non-blank, unused name to the [Listener]; the listener answers through a [Callback].
 */
abstract class EditPresetDialog(protected val context: Context, private val titleRes: Int, private val presetName: String) {

    interface Callback : PresetDialog.ResultCallback {
        fun onComplete()
    }

    interface Listener {
        fun onDelete(callback: Callback) {}
        fun onRename(newName: String, callback: Callback) {}
        fun onSave(newName: String, callback: Callback) {}
    }

    protected var dialogListener: Listener? = null
    /**
     * Set by each showDialog call, so dismiss acts only on the dialog shown most recently.
     */
    private var dialog: AlertDialog? = null

    /** Closes the dialog on success or completion, shows R.string.fail on failure. */
    protected val callback = object : Callback {
        override fun onResult(success: Boolean) {
            if (success) dismiss() else Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show()
        }

        override fun onComplete() = dismiss()
    }

    fun setListener(listener: Listener) {
        dialogListener = listener
    }

    /** Adds the buttons: positive (checked name → [onNameEntered]), others as the subclass needs. */
    protected abstract fun addButtons(builder: AlertDialog.Builder)

    protected abstract fun onNameEntered(name: String)

    fun showDialog() {
        // The null parent is fine because setView below attaches the view to the dialog.
        val view = LayoutInflater.from(context).inflate(R.layout.preset_edit_dialog, null)
        val title = view.findViewById<TextView>(R.id.preset_dialog_title)
        val edit = view.findViewById<EditText>(R.id.preset_dialog_name)
        title.setText(titleRes)
        edit.setText(presetName)
        // Puts the cursor after the existing name, so typing appends to it.
        edit.setSelection(presetName.length)
        // Cancel has no listener; AlertDialog closes the dialog on it by default.
        val builder = AlertDialog.Builder(context).setView(view).setNegativeButton(android.R.string.cancel, null)
        addButtons(builder)
        val d = builder.create()
        dialog = d
        // Styling comes after show() because getButton returns null until the dialog's views
        // exist.
        d.show()
        val style = DialogStyle.current
        if (style.background != 0) {
            d.window?.setBackgroundDrawable(ColorDrawable(style.background))
            // Picks readable text for the field: a background with luminance below 0.5, such as
            // 0xFF333333 at about 0.03, gets white text; any lighter background gets black.
            edit.setTextColor(if (ColorUtils.calculateLuminance(style.background) < 0.5) Color.WHITE else Color.BLACK)
        }
        if (style.title != 0) title.setTextColor(style.title)
        if (style.highlight != 0) edit.highlightColor = style.highlight
        if (style.hint != 0) edit.setHintTextColor(style.hint)
        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            // getButton gives null for a button the subclass did not add, hence the safe call.
            if (style.button != 0) d.getButton(which)?.setTextColor(style.button)
        }
        // Replaces AlertDialog's own click handling, so an invalid name leaves the dialog open.
        d.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            // Trimmed, so " Rock " is checked and passed on as "Rock".
            val name = edit.text.toString().trim()
            when {
                name.isEmpty() -> Toast.makeText(context, R.string.preset_name_empty, Toast.LENGTH_SHORT).show()
                // An unchanged name closes the dialog without calling the subclass, and it is
                // checked before the duplicate test, so the preset's own name never counts as
                // taken.
                name == presetName -> dismiss()
                // Exact, case-sensitive match: "rock" is accepted when "Rock" exists.
                EqualizerThemeManager.presets.any { it.name == name } ->
                    Toast.makeText(context, R.string.preset_name_exists, Toast.LENGTH_SHORT).show()
                else -> onNameEntered(name)
            }
        }
    }

    fun dismiss() {
        // Does nothing when no dialog was shown yet or it is already hidden.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
