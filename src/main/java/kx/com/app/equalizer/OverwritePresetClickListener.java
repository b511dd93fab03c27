/*
 * Confirms overwriting an existing preset after ConfirmSaveClickListener's insert failed on a
 * duplicate name. It builds a preset from every seek bar's current level under the typed name and
 * passes it to the store's update. It then reloads the shared list and sets the label, the
 * activity's current name and the service's preset name. Finally it hides the keyboard and
 * dismisses both the overwrite dialog and the original name dialog.
 */
package kx.com.app.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import unnamed.BandConfig;
import unnamed.EqPreset;

public class OverwritePresetClickListener implements View.OnClickListener {
    public final ConfirmSaveClickListener confirmListener;
    public final View overwriteButton;
    public final Dialog dialog;

    public OverwritePresetClickListener(ConfirmSaveClickListener confirmListener, View overwriteButton, Dialog dialog) {
        this.confirmListener = confirmListener;
        this.overwriteButton = overwriteButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EqPreset preset = new EqPreset();
        preset.setName(confirmListener.nameField.getText().toString());
        for (int j = 0; j < BandConfig.getBandCount(); j++) {
            preset.setBandLevel(j, EqualizerActivity.getSeekBars(confirmListener.savePresetListener.activity)[j].getDbValue());
        }

        // update receives the freshly built preset and the typed name. The rename path in the
        // activity instead passes a stored preset and a new name.
        EqualizerActivity.getPresetStore(confirmListener.savePresetListener.activity).update(preset, confirmListener.nameField.getText().toString());
        // The list is reloaded rather than appended to, because that name already has an entry.
        EqualizerActivity.presets = EqualizerActivity.getPresetStore(confirmListener.savePresetListener.activity).getAll();
        EqualizerActivity.getPresetNameViewOf(confirmListener.savePresetListener.activity).setText(confirmListener.nameField.getText().toString());
        EqualizerActivity.setCurrentPresetName(confirmListener.savePresetListener.activity, confirmListener.nameField.getText().toString());
        try {
            if (EqualizerActivity.getService(confirmListener.savePresetListener.activity) != null) {
                EqualizerActivity.getService(confirmListener.savePresetListener.activity).setPresetName(EqualizerActivity.getCurrentPresetName(confirmListener.savePresetListener.activity));
            }
        } catch (RemoteException e) {
        }
        // The levels now belong to a named preset, so the popup's Save entry will be hidden.
        confirmListener.savePresetListener.activity.isCustomPreset = false;

        InputMethodManager imm = (InputMethodManager) confirmListener.savePresetListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(overwriteButton.getWindowToken(), 0);
        }
        // Both dialogs close: this overwrite dialog first, then the name dialog held by the
        // confirm listener.
        if (dialog.isShowing() && !confirmListener.savePresetListener.activity.isFinishing()) {
            dialog.dismiss();
        }
        if (confirmListener.dialog.isShowing() && !confirmListener.savePresetListener.activity.isFinishing()) {
            confirmListener.dialog.dismiss();
        }
    }
}
