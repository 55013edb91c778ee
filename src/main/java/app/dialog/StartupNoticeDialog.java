/*
 * Shows the startup_dialog_01 layout in a full-screen, untitled dialog with a transparent window.
 * Its OK button calls playSe(0) and then dismisses the dialog, and no other outcome is reported to
 * the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fensafen.halcon.lululolo.R;

import java.util.Objects;

public class StartupNoticeDialog extends BaseDialogFragment {
	
	public interface StartupListener {
		
	}

    public static StartupNoticeDialog newInstance() {
    	StartupNoticeDialog dialog = new StartupNoticeDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    	
		final Dialog dialog = new Dialog(getActivity());
		// requireNonNull fails fast if the dialog has no window. The no-title feature is requested
		// before setContentView because Android rejects requestFeature once content has been set.
		Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.startup_dialog_01);
		
		// Transparent window background
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		
		View okButton = dialog.findViewById(R.id.okButton);
		// No listener is involved; the button only plays the sound and closes the dialog.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSe(0);
				dismiss();
			}

		});

		return dialog;
    }
}
