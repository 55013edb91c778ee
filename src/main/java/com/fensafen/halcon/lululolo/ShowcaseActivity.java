/*
 * Runs the showcase screen: tapping the shop image, or a timer 3 seconds after creation, slides
 * the entrance button into view, and the entrance button opens the shop screen and finishes this
 * one. The back button and the Back key open the dress-up screen with this class's name as an
 * extra. A banner ad is loaded on creation, and the points display is refreshed on each start.
 */
package com.fensafen.halcon.lululolo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ShowcaseActivity extends BaseActivity implements View.OnClickListener
{
	private Button pointButton = null;
	private Button entranceButton = null;
	private TextView liraText;
	
	/**
	 * Moves the button one height down, makes it visible and animates it back up over 500 ms; the
	 * INVISIBLE check makes only the first of the tap or the timer animate it.
	 */
	private void animateEntranceButton()
	{
		if (entranceButton.getVisibility() == View.INVISIBLE)
		{
			float current = this.entranceButton.getY();
			this.entranceButton.setY(current + this.entranceButton.getHeight());
			this.entranceButton.setVisibility(View.VISIBLE);
			this.entranceButton.animate().y(current).setDuration(500);
		}
	}

	private void onPointClicked(View view)
	{
		playSound(0);
		openPurchasePoint();
	}
	
	private void showEntranceButton()
	{
		animateEntranceButton();
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id)
		{
			case R.id.imageShop1:
			{
				animateEntranceButton();
				break;
			}
			case R.id.entranceShop:
			{
				playSound(13);
				startActivity(new Intent(getApplication(), ShopActivity.class));
				finish();
				break;
			}
			case R.id.backButton:
			{
				playSound(2);
				Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
				intent.putExtra("className", getComponentName().getClassName());
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.showcase);
		findViewById(R.id.imageShop1).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		this.pointButton = findViewById(R.id.pointBtn);
		this.pointButton.setOnClickListener(view -> onPointClicked(view));
		this.entranceButton = findViewById(R.id.entranceShop);
		this.entranceButton.setOnClickListener(this);
		this.liraText=findViewById(R.id.liraText);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading ads here...
		AdView adView = findViewById(R.id.ad_imobile);
		adView.loadAd(adRequest);
		// ★★★　遅延(3秒後)させてアニメーション表示
		 Handler handler = new Handler();
	     // The no-argument Handler posts to the thread that creates it, here the UI thread, so the
	     // delayed call can touch views.
	     handler.postDelayed(() -> showEntranceButton(), 3000);
		applyFontToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the dress-up screen and finishes, then still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(getApplicationContext(), DressUpActivity.class);
			intent.putExtra("className", getComponentName().getClassName());
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		startAudio(2);
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The points button is disabled while the lock is enabled, and the points text is
		// refreshed each time the screen starts.
		pointButton.setEnabled(!isLockEnabled());
		showPoints(liraText);
	}
}
