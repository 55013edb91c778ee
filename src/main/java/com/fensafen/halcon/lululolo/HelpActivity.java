/*
 * Runs the help menu, whose buttons open a how-to dialog, medal exchange, settings, a campaign
 * code form, data transfer, a web login and info links. onCreate loads the stored user id and
 * password from the first row of the "exclusive" table for the login link and an info label.
 * Campaign codes go through PointPurchaseTask, which answers via onSuccess or onError. Data
 * transfer keeps a per-device flag in ShopDbHelper, keyed by ANDROID_ID or Build.SERIAL. The flag
 * is set to 0 on resend, 1 after a sync and 2 on receive; while it is 2, closing shows a restart
 * prompt instead.
 */
package com.fensafen.halcon.lululolo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.HowToDialog;
import app.shop.ShopDbHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Objects;

public class HelpActivity extends BaseActivity implements View.OnClickListener,PointPurchaseTask.PurchaseListener {
	/**
	 * Empty until onCreate finds a stored account; openWebLogin treats empty as no saved account.
	 */
	private String userId="";
	private String password="";
	/**
	 * The dialog closes first; an empty code shows a warning instead of being sent, and the
	 * keyboard is forced visible so the field is ready for typing.
	 */
	private void showCampaignDialog()
	{
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View layout = Objects.requireNonNull(inflater).inflate( R.layout.campain_input, null );

		final EditText campaignCodeField=layout.findViewById(R.id.campainCode);
		final Dialog campaignDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.campaign_title)
				.setView(layout)
				.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(TextUtils.isEmpty(campaignCodeField.getText().toString())){
							showOkDialog(getString(R.string.warning_campaign_code),null);
						}else{
							sendCampaignCode(campaignCodeField.getText().toString());
						}
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
		campaignCodeField.setFocusable(true);
		Objects.requireNonNull(campaignDialog.getWindow()).setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	/**
	 * Offline, only a network warning is shown; otherwise the code is the single argument to a
	 * PointPurchaseTask that reports back to this activity.
	 */
	private void sendCampaignCode(String code)
	{
		if(!this.isNetworkAvailable())
		{
			showOkDialog(getString(R.string.networkwarningInfo),null);
		}else {
			PointPurchaseTask task=new PointPurchaseTask(this);
			task.execute(new String[]{code});
		}
	}
	private void showDataShiftDialog()
	{
		// ANDROID_ID can be null, so Build.SERIAL is the fallback; close and back repeat the same
		// rule so every flag lookup uses the same key.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId==null)
		{
			androidId = Build.SERIAL;
		}

		ShopDbHelper dbHelper = new ShopDbHelper(this);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		// When checkServerFlag is true for this device, the user picks. Cancel does nothing;
		// receive sets the flag to 2 and asks for a restart only if the update succeeded; resend
		// resets it to 0 and transfers again.
		if(dbHelper.checkServerFlag(androidId))
		{
			final String deviceId=androidId;
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
			confirmDialog.setMessage(R.string.datashift_exists);
			confirmDialog.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// キャンセルのため何もしない
				}
			});
			confirmDialog.setNeutralButton(R.string.datashift_recive,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(dbHelper.updateDataShiftFlag(db,deviceId,2))
					{
						showRestartDialog();
					}
				}
			});
			confirmDialog.setPositiveButton(R.string.datashift_resend,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dbHelper.updateDataShiftFlag(db,deviceId,0);
					transferData(deviceId);
				}
			});
			confirmDialog.create().show();

		}else
		{
			// 状態フラグを確認し引継ぎ完了が済みのときは再起動を促す
			if(dbHelper.resolveDataShiftFlag(db,androidId)==2) {
				showRestartDialog();
			}else{
				// Any flag value other than 2 starts a new transfer.
				transferData(androidId);
			}
		}
	}
	private void openWebLogin(){
		if(TextUtils.isEmpty(this.userId)) {
			showOkDialog(getString(R.string.web_notsave),null);
		}else {
			// Both values are URI-encoded so characters such as & or spaces cannot break the query
			// string.
			String urlstr = "https://studio.example/app/login/login.php?MODE=LOGIN&USERID="
					+ Uri.encode(this.userId) + "&PASSWORD=" + Uri.encode(this.password);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr)));
		}
	}
	/**
	 * The dialog cannot be cancelled, so the user must press OK, which finishes this screen and
	 * stores SET_RESTART=true in preferences.
	 */
	private void showRestartDialog() {
		AlertDialog.Builder completeDialog = new AlertDialog.Builder(this);
		completeDialog.setMessage(R.string.datashift_restart);
		completeDialog.setCancelable(false);
		completeDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

				preferences.edit().putBoolean("SET_RESTART", true).apply();
			}
		});
		completeDialog.show();
	}
	/**
	 * A sync result of -1 shows an error and leaves the flag unchanged; otherwise the flag becomes
	 * 1 and DataMigrationActivity opens. The database is closed on both paths.
	 */
	private void transferData(String androidId)
	{
		//データ引継ぎの転送
		ShopDbHelper dbHelper=new ShopDbHelper(this);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(PointSyncManager.getInstance().syncPoints(this.getApplicationContext())==-1)
		{
			AlertDialog.Builder finishDialog = new AlertDialog.Builder(this);
			finishDialog.setMessage(R.string.data_transfer_error);
			finishDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// キャンセルのため何もしない
				}
			});
			finishDialog.create().show();
		}else {
			dbHelper.updateDataShiftFlag(db, androidId, 1);
			Intent intent = new Intent(this,DataMigrationActivity.class);
			startActivity(intent);
		}
		db.close();
	}
	@Override
	public void onError(int code) {
		// code is a string resource id and is turned into text here.
		this.showOkDialog(getString(code),null);
	}

	@Override
	public void onSuccess(int point) {
		// The point count is prefixed to the message, so 50 points gives "50" followed by the
		// success text.
		String message= point+ getString(R.string.info_campain_successful);
		AlertDialog.Builder finishDialog = new AlertDialog.Builder(this);
		finishDialog.setMessage(message);
		finishDialog.setPositiveButton(android.R.string.ok,null);
		finishDialog.show();
	}
	@Override
	public void onClick(View v) {
		// Most buttons play sound 0 first; the two web link buttons play none and close plays 2.
		switch (v.getId()){
			case R.id.help_btn_hawto:
				playSound(0);
				HowToDialog.newInstance().show(getSupportFragmentManager(),"howto");
				break;
			case R.id.help_btn_medal:
				playSound(0);
				startActivity(new Intent(this.getApplicationContext(), ExchangeActivity.class));
				break;
			case R.id.help_btn_setting:
				playSound(0);
				startActivity(new Intent(this.getApplicationContext(), SettingActivity.class));
				break;
			case R.id.help_btn_cam:
				playSound(0);
				showCampaignDialog();
				break;
			case R.id.help_btn_data:
				playSound(0);
				showDataShiftDialog();
				break;
			case R.id.web_site_lululolo:
				openWebLogin();
				break;
			case R.id.help_site_usr:
				playSound(0);
				showOkDialog(getString(R.string.website_help),null);
				break;
			case R.id.web_site_halcon:
				Uri uri = Uri.parse("https://studio.example/");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case R.id.btn_back:
				playSound(2);

				// Close checks the transfer flag: with 2 the restart dialog does the finishing,
				// otherwise the screen finishes at once; the database is closed before either.
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				if(androidId==null)
				{
					androidId = Build.SERIAL;
				}

				ShopDbHelper dbHelper=new ShopDbHelper(this);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// 状態フラグを確認し引継ぎ完了が済みのときは再起動を促す
				if(dbHelper.resolveDataShiftFlag(db,androidId)==2)
				{
					db.close();
					showRestartDialog();
				}else
				{
					db.close();
					finish();
				}
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		enableMenuKey(getWindow());
		Button howToBtn          = findViewById(R.id.help_btn_hawto);
		Button medalBtn          = findViewById(R.id.help_btn_medal);
		Button settingBtn        = findViewById(R.id.help_btn_setting);
		Button campaignBtn       = findViewById(R.id.help_btn_cam);
		Button dataShiftBtn      = findViewById(R.id.help_btn_data);
		Button buttonLoginPage   = findViewById(R.id.web_site_lululolo);
		Button buttonUserManual  = findViewById(R.id.help_site_usr);
		Button buttonHalconJpn   = findViewById(R.id.web_site_halcon);
		Button buttonClose       = findViewById(R.id.btn_back);

		howToBtn.setOnClickListener(this);
		medalBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		campaignBtn.setOnClickListener(this);
		dataShiftBtn.setOnClickListener(this);
		buttonLoginPage.setOnClickListener(this);
		buttonUserManual.setOnClickListener(this);
		buttonHalconJpn.setOnClickListener(this);
		buttonClose.setOnClickListener(this);

		// IDとパスワードの取得
		final SQLiteDatabase mDb = new ShopDbHelper(this).getReadableDatabase();
		// Only the first row is read; an empty table leaves both fields empty, and a SQLException
		// is logged rather than stopping the screen.
		try {
			Cursor cursor = mDb.query("exclusive",
					new String[]{"_userId", "passWord"},
					null, null, null, null, null);
			if (cursor != null) {
				if(cursor.getCount() !=0) {
					cursor.moveToFirst();
					this.userId   = cursor.getString(0);
					this.password = cursor.getString(1);
				}
			}
			if(cursor != null) {
				cursor.close();
			}
		} catch (SQLException exception) {
			exception.printStackTrace();
		}
		mDb.close();
		((TextView)findViewById(R.id.userInfo)).setText(
				getString(R.string.user_info,this.userId,this.password));
		startAudio(3);
		AdRequest adRequestForBanner = new AdRequest.Builder().build();
		((AdView)findViewById(R.id.ad_imobile)).loadAd(adRequestForBanner);
		applyFontToWindow();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// With flag 2, back is consumed by returning true so the restart dialog stays up; every
		// other case goes to the base handler.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				if(androidId==null)
				{
					androidId = Build.SERIAL;
				}

				ShopDbHelper dbHelper=new ShopDbHelper(this);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// 状態フラグを確認し引継ぎ完了が済みのときは再起動を促す
				if(dbHelper.resolveDataShiftFlag(db,androidId)==2)
				{
					db.close();
					showRestartDialog();
					return true;
				}else
				{
					db.close();
				}
		}
		return super.onKeyDown(keyCode, event);
	}
}
