/*
 * Handles a tap on the store entry by opening a name dialog with the soft keyboard forced open. On
 * Save it builds a preset from the activity's seek bars and inserts it through the activity's
 * preset manager. After a successful insert it reloads EQActivity's static preset list, shows the
 * name, marks the state as a non-default preset and passes the name to the bound service. All
 * state it touches lives on the EQActivity given to the constructor.
 */
package kx.com.app.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import music.bassbooster.equalizer.R;
import unnamed.EqBands;
import unnamed.EqPreset;

/**
 * Store entry of EQActivity's preset popup (the twin of SavePresetClickListener): it closes the
 * popup and asks for a name, under which the current bar levels are stored as a new preset.
 */
public class StorePresetClickListener implements View.OnClickListener {
    public final EQActivity activity;

    public StorePresetClickListener(EQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismissing is guarded so it only happens for a popup that exists and is still showing,
        // and not while the activity is finishing.
        if (activity.presetPopup != null && activity.presetPopup.isShowing() && !activity.isFinishing()) {
            activity.presetPopup.dismiss();
        }
        final Dialog dialog = new Dialog(activity);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.rename_popup, null);
        Window window = dialog.getWindow();
        if (window != null) {
            // The inflated layout goes straight onto the dialog window over a transparent
            // background, so the layout alone makes up the visible dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(contentView);
        }
        final EditText nameField = contentView.findViewById(R.id.rename_etv);
        nameField.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open so typing can start at once; Cancel and a successful Save
        // both hide it again through the field's window token.
        inputManager.showSoftInput(nameField, InputMethodManager.SHOW_FORCED);
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputManager.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                // Names of only spaces are refused, but a valid name is stored untrimmed, so "
                // Rock" and "Rock" are different names.
                if (name.trim().isEmpty()) {
                    Toast.makeText(activity, R.string.preset_empty_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                EqPreset preset = new EqPreset();
                preset.setName(name);
                // One level per band, copied from the bar at the same index; seekBars must hold at
                // least EqBands.getCount() bars.
                for (int i = 0; i < EqBands.getCount(); i++) {
                    preset.setBandLevel(i, activity.seekBars[i].getDbValue());
                }
                try {
                    activity.presetManager.insert(preset);
                } catch (Exception e) {
                    // A duplicate name is recognised only by an exception message starting with
                    // UNIQUE, and any other failure gets the generic toast. String.valueOf turns a
                    // null message into "null", so this check cannot throw. Either way the dialog
                    // stays open for another try.
                    if (String.valueOf(e.getMessage()).startsWith("UNIQUE")) {
                        Toast.makeText(activity, R.string.preset_name_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Reloads the static list so every reader of EQActivity.presetEqualizers sees the
                // new preset.
                EQActivity.presetEqualizers = activity.presetManager.getPresets();
                activity.presetNameText.setText(name);
                activity.currentPresetName = name;
                // The current levels now belong to a named user preset rather than the default
                // one.
                activity.isDefaultPreset = false;
                if (activity.equalizerService != null) {
                    try {
                        // Without a bound service the name is kept only in the activity; a
                        // RemoteException is logged and the dialog still closes.
                        activity.equalizerService.setPresetName(name);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                inputManager.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }
}
