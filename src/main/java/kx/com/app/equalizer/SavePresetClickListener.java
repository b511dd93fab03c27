/*
 * Opens the dialog for naming a new preset from the current band levels. It closes the preset
 * popup, shows a dialog with a name field and forces the keyboard up. Save is handed to
 * ConfirmSaveClickListener and Cancel to CancelSaveClickListener, and both reach the activity
 * through this listener and share the field and dialog.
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

import music.bassbooster.equalizer.R;

public class SavePresetClickListener implements View.OnClickListener {
    public final EqualizerActivity activity;

    public SavePresetClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // showPresetPopup attaches this listener while building the popup and assigns presetPopup
        // before the popup can be shown, so the popup exists by the time Save is tapped.
        if (EqualizerActivity.getPresetPopup(activity).isShowing() && !activity.isFinishing()) {
            EqualizerActivity.getPresetPopup(activity).dismiss();
        }
        final Dialog dialog = new Dialog(activity);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams")
        final View dialogView = inflater.inflate(R.layout.rename_popup, null);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            try {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogWindow.setContentView(dialogView);
        }
        final EditText nameField = dialogView
                .findViewById(R.id.rename_etv);
        // Focus is requested before the keyboard calls so that they target this field.
        nameField.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls force the keyboard up. The confirm, cancel and overwrite handlers each hide
        // it again before closing.
        inputManager.showSoftInput(nameField, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Save and Cancel share this listener, the field and the dialog, so either can hide the
        // keyboard and dismiss the same dialog.
        dialogView.findViewById(R.id.save_tv).setOnClickListener(new ConfirmSaveClickListener(this, nameField, dialog));

        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(new CancelSaveClickListener(this, nameField, dialog));
    }
}
