/*
 * Checks the digits typed into the lock-removal dialog against the saved password once four have
 * been entered, then either turns the lock off or forces it back on, and closes the dialog. It
 * reads and writes the activity's preferences and lockSwitch directly, so it must be given the
 * activity that owns the dialog and field.
 */
package com.fensafen.halcon.lululolo;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class PasswordWatcher implements TextWatcher {
    final SettingActivity settingActivity;
    final EditText passwordField;
    final AlertDialog dialog;

    PasswordWatcher(SettingActivity settingActivity, EditText passwordField, AlertDialog dialog) {
        this.settingActivity = settingActivity;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Acts only at exactly four characters, the cap set by the length filter in
        // createPasswordField, so the check runs once per complete entry.
        if (s.length() == 4) {
            String password = settingActivity.preferences.getString("SET_PASSWORD", "");
            // On a mismatch the switch is re-checked and SET_LOCK stored true, undoing the
            // uncheck; a correct entry is the only path that stores false.
            if (!passwordField.getText().toString().equals(password)) {
                settingActivity.showOkDialog(settingActivity.getString(R.string.set_pass_err), null);
                settingActivity.lockSwitch.setChecked(true);
                settingActivity.preferences.edit().putBoolean("SET_LOCK", true).apply();
            } else {
                settingActivity.showLockOffMessage();
                settingActivity.preferences.edit().putBoolean("SET_LOCK", false).apply();
            }
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
