/*
 * Settings screen that binds five checkboxes to boolean preferences and manages a four-digit
 * numeric password that guards turning the lock off. Setting a password is a chain of dialogs:
 * showChangePasswordDialog verifies the old password if one is saved, showSetPasswordDialog takes
 * a new one, showRetypeDialog confirms and saves SET_PASSWORD, and showMismatchDialog loops back
 * to the retype step. Unchecking the lock opens a verification dialog handled by PasswordWatcher.
 * Each password dialog moves on by itself when the fourth digit is typed, with no OK button.
 */
package com.fensafen.halcon.lululolo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dialog.CustomDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A field, unlike the other switches, because onLockToggled, cancelLockRemoval and
	 * PasswordWatcher all force it back to checked.
	 */
	CheckBox lockSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		enableMenuKey(getWindow());

		// BGM（カスタムクラスでインスタンス生成）
		final MusicApplication application = (MusicApplication) getApplication();
		final CheckBox bgmSwitch = findViewById(R.id.bgm_switch);
		bgmSwitch.setChecked(preferences.getBoolean("SET_BGM", true)); // デフォルトはON
		// Listeners are attached after setChecked, here and below, so restoring the saved state
		// does not run handlers that play sounds, show dialogs or write preferences.
		bgmSwitch.setOnCheckedChangeListener((v, isChecked) -> onBgmToggled(application, v, isChecked));

		// SE
		final CheckBox seSwitch = findViewById(R.id.se_switch);
		seSwitch.setChecked(preferences.getBoolean("SET_SE", true)); // デフォルトはON
		seSwitch.setOnCheckedChangeListener((v, isChecked) -> onSeToggled(v, isChecked));

		// ウィンドウ
		final CheckBox showWindowSwitch = findViewById(R.id.show_window_switch);
		showWindowSwitch.setChecked(preferences.getBoolean("SET_SHOW", false)); // デフォルトはOFF
		showWindowSwitch.setOnCheckedChangeListener((v, isChecked) -> onShowWindowToggled(v, isChecked));

		// 服装チェンジ
		final CheckBox dressSwitch = findViewById(R.id.dress_switch);
		boolean isSimpleMode = preferences.getBoolean("SET_SIMPLE", false); // デフォルトはOFF
		dressSwitch.setChecked(isSimpleMode);
		dressSwitch.setOnCheckedChangeListener((v, isChecked) -> onSimpleToggled(v, isChecked));

		// ロック
		boolean isLock = preferences.getBoolean("SET_LOCK", false); // デフォルトはOFF
		lockSwitch = findViewById(R.id.child_switch);
		lockSwitch.setChecked(isLock);
		lockSwitch.setOnCheckedChangeListener((v, isChecked) -> onLockToggled(v, isChecked));

		// パスワード
		final Button passwordButton = findViewById(R.id.password);
		// Both buttons go to onClick, which dispatches on the view id.
		passwordButton.setOnClickListener(this);

		// 戻るボタン
		final Button backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// BGM再生
		startAudio(3);

		// 広告
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad view must exist in R.layout.setting, or findViewById returns null and loadAd
		// throws.
		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);

		this.applyFontToWindow();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * BGMのON/OFF
     */
    private void onBgmToggled(MusicApplication application, CompoundButton v, boolean isChecked) {
        // Saves the choice, then passes it to the application before calling playBgm; playBgm is
        // called whether the switch went on or off.
        preferences.edit().putBoolean("SET_BGM", isChecked).apply();
        application.setBgmEnabled(isChecked);
        application.playBgm();
    }

    /**
     * 効果音のON/OFF
     */
    private void onSeToggled(CompoundButton v, boolean isChecked) {
		// Only stores the flag; nothing on this screen reacts to it.
		preferences.edit().putBoolean("SET_SE", isChecked).apply();
	}

	/**
	 * ウィンドウ
	 */
    private void onShowWindowToggled(CompoundButton v, boolean isChecked) {
		preferences.edit().putBoolean("SET_SHOW", isChecked).apply();
        showOkDialog(isChecked ? getString(R.string.set_show_on) : getString(R.string.set_show_off), null);
	}

	/**
	 * 服装チェンジ
	 */
    private void onSimpleToggled(CompoundButton v, boolean isChecked) {
		// 服装チェンジの効果音
		playSound(0);
		preferences.edit().putBoolean("SET_SIMPLE", isChecked).apply();
        showOkDialog(isChecked ? getString(R.string.set_simple_on) : getString(R.string.set_simple_off), null);
	}

	/**
	 * ロックスイッチ
	 */
    private void onLockToggled(CompoundButton v, boolean isChecked) {
        // 設定効果音
        playSound(0);

		// パスワードが設定されていなければエラーを表示してロックを維持
        String password = preferences.getString("SET_PASSWORD", "");
        // Unchecking with no saved password is refused. setChecked(true) changes the state, so it
        // re-enters this method with isChecked true, which plays the sound again and writes
        // SET_LOCK true before the explicit write below.
        if (!isChecked && "".equals(password)) {
            showOkDialog(getString(R.string.set_lock_on_err),
                    null);
			lockSwitch.setChecked(true);
			preferences.edit().putBoolean("SET_LOCK", true).apply();
            return;
        }

        // ロックOFFならまずパスワード要求
        if (!isChecked) {
            // SET_LOCK is not written on this path, so it keeps its previous value while the
            // switch shows off until PasswordWatcher or cancelLockRemoval settles it.
            final LinearLayout root = new LinearLayout(this);
            root.setGravity(Gravity.CENTER);

            // パスワード入力
            final EditText passwordField = createPasswordField();

            root.addView(passwordField);

            // ロック解除ダイアログを表示
            final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                    .setMessage(R.string.set_pass_unlock_msg)
                    .setView(root)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, this::cancelLockRemoval)
                    .show();

            // 自動的にダイアログを閉じ、比較の後に次へ移行する
            passwordField.addTextChangedListener(new PasswordWatcher(SettingActivity.this, passwordField, dialog));

            // On focus the dialog's window is asked to keep the soft keyboard visible.
            passwordField.setOnFocusChangeListener(
                    (view, hasFocus) -> showKeyboardOnFocus(dialog, view, hasFocus)
            );

			return;
		}

		// ロックをONにする
        preferences.edit().putBoolean("SET_LOCK", true).apply();
	}

    /**
     * Cancel handler for the lock-removal dialog; re-checking the switch also re-enters
     * onLockToggled with isChecked true.
     */
    private void cancelLockRemoval(DialogInterface dialog, int which) {
        dialog.dismiss();

        // ロック解除をキャンセルしたので強制的にON
        lockSwitch.setChecked(true);
        preferences.edit().putBoolean("SET_LOCK", true).apply();
	}

	/**
	 * パスワード入力
	 * @return パスワード入力欄
	 */
	private EditText createPasswordField() {
		// Converts a 60dp width to pixels, rounded: at density 2.0, 60 * 2.0 + 0.5 = 120.5, cast
		// to 120.
		float density = getResources().getDisplayMetrics().density;
		EditText passwordField = new EditText(this);
		// Number keypad with masked digits; the length filter caps input at four, the exact length
		// every watcher waits for.
		passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		passwordField.setWidth((int) (60 * density + 0.5f));
		passwordField.setLayoutParams(
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT
				)
		);
		return passwordField;
	}

	/**
	 * ロック解除メッセージを表示
	 */
	final void showLockOffMessage() {
        // Called by PasswordWatcher after a correct entry.
        showOkDialog(getString(R.string.set_lock_off_msg), null);
	}

	@Override
	public void onClick(View v) {
		// Any other id does nothing; the last case needs no break.
		switch (v.getId()) {
		case R.id.password:
			playSound(5);
			// パスワード変更
			showChangePasswordDialog();
			break;
		case R.id.btn_back:
			playSound(2);
			finish();
		}
	}

	/**
	 * パスワード変更ダイアログを表示。
	 * 設定されていなければ設定画面へ、設定済みなら旧パスワード認証へ。
	 */
	private void showChangePasswordDialog() {
		final String password = preferences.getString("SET_PASSWORD", "");

		// 初期
		if ("".equals(password)) {
			// With no saved password there is nothing to verify, so it goes straight to choosing a
			// new one.
			showSetPasswordDialog();
			return;
		}

		// Unlike the lock-removal dialog, this one stays cancelable because closing it changes no
		// stored value.
		final LinearLayout root = new LinearLayout(this);
		root.setGravity(Gravity.CENTER);

		// パスワード入力
		final EditText passwordField = createPasswordField();

		root.addView(passwordField);

		// ロック解除ダイアログを表示
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                .setMessage(R.string.set_pass_unlock_msg)
				.setView(root)
                .setNegativeButton(android.R.string.cancel, this::onUnlockCancel)
				.show();

		// 自動的にダイアログを閉じ、比較の後に次へ移行する
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The saved password is read again at comparison time; on a match the new-password
				// dialog is opened before this one is dismissed.
				if (s.length() == 4) {
					String password = preferences.getString("SET_PASSWORD", "");
					if (!passwordField.getText().toString().equals(password)) {
                        // A wrong old password only shows an error; the user must tap the password
                        // button again to retry.
                        showOkDialog(getString(R.string.set_pass_retype_err), null);
					} else {
						showSetPasswordDialog();
					}
					dialog.dismiss();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordField.setOnFocusChangeListener(
                (v, hasFocus) -> showKeyboardOnUnlockFocus(dialog, v, hasFocus)
		);
	}

    /**
     * Cancel handlers in the password-change chain play a sound and dismiss, leaving preferences
     * untouched.
     */
    private void onUnlockCancel(DialogInterface dialog, int which) {
        playSound(3);
        dialog.dismiss();
	}

	/**
	 * 新しいパスワードの入力
	 */
	private void showSetPasswordDialog() {
		final LinearLayout root = new LinearLayout(this);
		root.setGravity(Gravity.CENTER);

		// パスワード入力
		final EditText passwordField = createPasswordField();
		
		root.addView(passwordField);
		
		// パスワード設定ダイアログを表示
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                .setMessage(R.string.set_pass_new_setting)
				.setView(root)
                .setNegativeButton(android.R.string.cancel, this::onNewPasswordCancel)
				.show();

		// 自動的にダイアログを閉じ、次へ移行する
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					// The first entry is held only as the retype dialog's argument; nothing is
					// saved until it is confirmed.
					showRetypeDialog(passwordField.getText().toString());
					dialog.dismiss();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordField.setOnFocusChangeListener(
                (v, hasFocus) -> showKeyboardOnNewFocus(dialog, v, hasFocus)
		);
	}

    private void onNewPasswordCancel(DialogInterface dialog, int which) {
        playSound(3);
        dialog.dismiss();
	}

	/**
	 * パスワードの再入力
	 * @param firstPassword 入力されたパスワード
	 */
	private void showRetypeDialog(final String firstPassword) {
		final LinearLayout root = new LinearLayout(this);
		root.setGravity(Gravity.CENTER);

		// パスワード入力
		final EditText passwordField = createPasswordField();

		root.addView(passwordField);

		// パスワード設定ダイアログを表示
		final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                .setMessage(R.string.set_pass_retype)
				.setView(root)
                .setNegativeButton(android.R.string.cancel, this::onRetypeCancel)
				.show();

		// 自動的にダイアログを閉じ、比較の後に次へ移行する
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					// Only a match saves SET_PASSWORD. Example: first entry 1234, retype 1234
					// saves it; retype 1243 opens the mismatch dialog carrying 1234, so the retype
					// can be tried again.
					if (passwordField.getText().toString().equals(firstPassword)) {
						preferences.edit().putString("SET_PASSWORD", firstPassword).apply();
						dialog.dismiss();
                        showOkDialog(getString(R.string.set_pass_complete), null);
					} else {
						dialog.dismiss();
						showMismatchDialog(firstPassword);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordField.setOnFocusChangeListener(
                (v, hasFocus) -> showKeyboardOnRetypeFocus(dialog, v, hasFocus)
		);
	}

    private void onRetypeCancel(DialogInterface dialog, int which) {
        playSound(3);
        dialog.dismiss();
	}

	/**
	 * パスワード不一致ダイアログ表示
	 * @param password 最初に入力されたパスワード
	 */
	private void showMismatchDialog(final String password) {
        // OK reopens the retype dialog with the same first entry, so the user can loop until it
        // matches; onNg only plays a sound, so ending there leaves any earlier password in place.
        CustomDialog.CustomDialogListener listener = new CustomDialog.CustomDialogListener() {

			@Override
			public void onOk() {
				// 効果音
				playSound(2);
				showRetypeDialog(password);
			}

			@Override
			public void onNg() {
				playSound(3);
			}

		};

        showOkDialog(getString(R.string.set_pass_reject), listener);
	}

    /**
     * Ignores v and hasFocus and sets the mode on every focus change; the null check covers a
     * dialog that has no window.
     */
    private static void showKeyboardOnFocus(AlertDialog dialog, View v, boolean hasFocus) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    private static void showKeyboardOnUnlockFocus(AlertDialog dialog, View v, boolean hasFocus) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    private static void showKeyboardOnRetypeFocus(AlertDialog dialog, View v, boolean hasFocus) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    /**
     * Used by the new-password dialog, with the same behaviour as the other keyboard helpers.
     */
    private static void showKeyboardOnNewFocus(AlertDialog dialog, View v, boolean hasFocus) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

}
