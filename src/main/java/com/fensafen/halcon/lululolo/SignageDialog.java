/*
 * Dialog that learns the Home key was pressed from an ACTION_CLOSE_SYSTEM_DIALOGS broadcast. On
 * the next focus change, if the keyguard is not restricting input, it hides its decor view and
 * shows it again 700 ms later. The receiver is registered in onCreate and removed only by
 * unregisterHomeReceiver.
 */
package com.fensafen.halcon.lululolo;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

// Home ボタンを押すと onPause が呼び出されないので別の方法でHomeボタンが押されたことを確認する

class SignageDialog extends Dialog
{
	/**
	 * Set by the receiver, then overwritten on every focus change with the current keyguard state.
	 */
	private boolean homeKeyPressed = false;

	private boolean receiverRegistered = false;
	private final HomeButtonReceive homeButtonReceiver = new HomeButtonReceive();
	private final Handler handler = new Handler();
	/**
	 * Shows the window again, undoing the hiding done in onWindowFocusChanged.
	 */
	final private Runnable showRunnable = () -> showWindow();  // 表示不具合対策
	
	SignageDialog(Context context)
	{
		super(context, R.style.Theme_ShopDialog);
		this.setContentView(R.layout.signage_dialog);
	}

	private void showWindow()
	{
		if (getWindow() != null)
		{
			getWindow().getDecorView().setVisibility(View.VISIBLE);
			getWindow().getDecorView().invalidate();
		}
	}

	void unregisterHomeReceiver()
	{
		// receiverRegistered guards against unregistering a receiver that onCreate never
		// registered.
		if (receiverRegistered)
		{
			getContext().unregisterReceiver(homeButtonReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		this.getContext().registerReceiver(homeButtonReceiver, filter);
		receiverRegistered = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		KeyguardManager manager = (KeyguardManager)getContext().getSystemService(Context.KEYGUARD_SERVICE);
		
		// True while the lock screen restricts input; while locked, the redraw waits until focus
		// changes with the screen unlocked.
		boolean currentStatus = manager.inKeyguardRestrictedInputMode();
		// ホームから戻った時はダイアログを一旦隠して後で再表示する
		if (homeKeyPressed && !currentStatus)
		{
			if (getWindow() != null)
			{
				getWindow().getDecorView().setVisibility(View.INVISIBLE);
			}
			
			// 700msec後に実行
			handler.postDelayed(showRunnable, 700);
		}
		// For example, after Home and a return to an unlocked screen, the flag is true and the
		// status false, so the window is hidden and redrawn, and the flag becomes false.
		homeKeyPressed = currentStatus;
		super.onWindowFocusChanged(hasFocus);
	}
	
	public class HomeButtonReceive extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			homeKeyPressed = true;  // ただフラグのみ立てる
		}
	}
}
