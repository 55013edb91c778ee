package com.fensafen.halcon.lululolo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown by HelpActivity after a successful data upload: tells the user the data was sent and how
 * to receive it on the new device.
 */
public class DataMigrationActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_migration);
		enableMenuKey(getWindow());
		Button buttonClose = findViewById(R.id.btn_back);
		buttonClose.setOnClickListener(this);
		startAudio(3);
		applyFontToWindow();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			playSound(2);
			finish();
		}
	}
}
