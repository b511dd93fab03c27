/*
 * Handles the Save button of the new-preset dialog that SavePresetClickListener opens. A blank
 * name shows a toast and keeps the dialog open. Otherwise a preset is built from every seek bar's
 * current dB value and inserted into the activity's preset store. On success, the shared presets
 * list, the name label, the activity's current name and the service's preset name are updated, and
 * the dialog closes. If the insert fails with a message starting with "UNIQUE", an overwrite
 * dialog opens; its confirm button goes to OverwritePresetClickListener, which reads this
 * listener's name field and dialog.
 */
package kx.com.app.equalizer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import music.bassbooster.equalizer.R;

import unnamed.BandConfig;
import unnamed.EqPreset;

public class ConfirmSaveClickListener implements View.OnClickListener {
    public final SavePresetClickListener savePresetListener;
    public final EditText nameField;
    public final Dialog dialog;

    public ConfirmSaveClickListener(SavePresetClickListener savePresetListener, EditText nameField, Dialog dialog) {
        this.savePresetListener = savePresetListener;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Rejects empty and whitespace-only names, such as "" and "   ", with a toast. The dialog
        // stays open so the user can type again.
        if (nameField.getText().toString().equals("") || nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(savePresetListener.activity, savePresetListener.activity.getString(R.string.name_is_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            EqPreset preset = new EqPreset();
            preset.setName(nameField.getText().toString());
            // Band index j matches seekBars[j] whatever the on-screen order, because buildSeekBars
            // stores each bar at its band index even when the bars are laid out reversed.
            for (int j = 0; j < BandConfig.getBandCount(); j++) {
                preset.setBandLevel(j, EqualizerActivity.getSeekBars(savePresetListener.activity)[j].getDbValue());
            }
            try {
                // The insert runs before any UI change. If it throws, none of the label, name or
                // service updates below happen, and control goes straight to the catch.
                EqualizerActivity.getPresetStore(savePresetListener.activity).insert(preset);

                // The static list is the one the activity's band listener and broadcast handlers
                // match against, so the new preset is recognised as soon as the levels equal it.
                EqualizerActivity.presets.add(preset);
                EqualizerActivity.getPresetNameViewOf(savePresetListener.activity).setText(nameField.getText().toString());
                EqualizerActivity.setCurrentPresetName(savePresetListener.activity, nameField.getText().toString());
                if (EqualizerActivity.getService(savePresetListener.activity) != null) {
                    EqualizerActivity.getService(savePresetListener.activity).setPresetName(EqualizerActivity.getCurrentPresetName(savePresetListener.activity));
                }
                // Clearing the flag hides the Save entry the next time the preset popup opens,
                // because the current levels now belong to a named preset.
                savePresetListener.activity.isCustomPreset = false;
                InputMethodManager imm = (InputMethodManager) savePresetListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                }
                if (dialog.isShowing() && !savePresetListener.activity.isFinishing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // A message starting with "UNIQUE" means the name is taken. Any other failure is
                // reported and the dialog stays open.
                if (String.valueOf(e.getMessage()).startsWith("UNIQUE")) {
                    // The name dialog stays open underneath this one. OverwritePresetClickListener
                    // dismisses both, and the Cancel button below closes only this one.
                    final Dialog overwriteDialog = new Dialog(savePresetListener.activity);

                    overwriteDialog.show();
                    overwriteDialog.setCanceledOnTouchOutside(false);

                    LayoutInflater inflater = LayoutInflater.from(savePresetListener.activity);
                    @SuppressLint("InflateParams")
                    final View overwriteView = inflater.inflate(R.layout.overwritelayout, null);

                    Window dialogWindow = overwriteDialog.getWindow();
                    if (dialogWindow != null) {
                        try {
                            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        dialogWindow.setContentView(overwriteView);
                    }

                    View yesBtn = overwriteView.findViewById(R.id.overwrite_btn);
                    // The overwrite handler receives this listener so it can reuse the typed name
                    // and also close the first dialog.
                    yesBtn.setOnClickListener(new OverwritePresetClickListener(this, yesBtn, overwriteDialog));

                    overwriteView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling closes only the overwrite dialog, which leaves the name
                            // dialog open so another name can be tried.
                            overwriteDialog.cancel();
                        }
                    });
                } else {
                    Toast.makeText(savePresetListener.activity, R.string.fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
