package com.fensafen.halcon.lululolo;

import app.dialog.QuizHintDialog;

/**
 * Plays sound 6 when the hint dialog is confirmed; a timeout does nothing.
 */
class DressUpActivity$HintCallback implements QuizHintDialog.HintListener {
	final DressUpActivity activity;

	DressUpActivity$HintCallback(DressUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.playSound(6);
	}

	@Override
	public void onTimeout() {
	}
}
