/*
 * Closes the new-preset name dialog without saving anything. It first hides the soft keyboard tied
 * to the name field, then dismisses the dialog if it is still showing.
 */
package kx.com.app.equalizer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CancelSaveClickListener implements View.OnClickListener {
    public final SavePresetClickListener savePresetListener;
    public final EditText nameField;
    public final Dialog dialog;

    public CancelSaveClickListener(SavePresetClickListener savePresetListener, EditText nameField, Dialog dialog) {
        this.savePresetListener = savePresetListener;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) savePresetListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
        }
        // The dialog is dismissed only while it is showing and the owning activity is not
        // finishing, so a late tap during teardown leaves the window alone.
        if (dialog.isShowing() && !savePresetListener.activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
