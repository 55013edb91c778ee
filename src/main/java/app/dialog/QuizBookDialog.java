/*
 * Builds a full-screen, untitled dialog with a transparent window around the quiz_book_dialog
 * layout, whose quiz_bg view takes a drawable resource chosen by the caller. The close and start
 * buttons each tell the optional listener (onClose or onStart) and then dismiss the dialog. Both
 * setters return the dialog, so newInstance().setListener(...).setBackgroundResource(...) can be
 * chained before it is shown.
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

public class QuizBookDialog extends BaseDialogFragment {
	/**
	 * Held only in this field, not in the arguments bundle, and may stay null; every callback
	 * checks it before use.
	 */
	private BookListener listener;
	/**
	 * Read when the dialog is built, so setBackgroundResource must be called before the dialog is
	 * shown.
	 */
	private int backgroundRes;
	
    public static QuizBookDialog newInstance() {
    	QuizBookDialog dialog = new QuizBookDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }
	 
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.quiz_book_dialog);
		
		// A transparent window background means only the layout's own drawing is visible around
		// the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final View background = dialog.findViewById(R.id.quiz_bg);
		// If no resource was set the field is still 0, and passing 0 to setBackgroundResource
		// leaves the view with no background.
		background.setBackgroundResource(backgroundRes);
		final View closeButton = dialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog still closes when no listener is set; only the notification is
				// skipped.
				if (listener != null) {
					listener.onClose();
				}				
				dismiss();
			}
		});

		final View confirmButton = dialog.findViewById(R.id.quiz_start);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStart();
				}
				dismiss();
			}
		});
		
		return dialog;
    }
    
    public interface BookListener {
		public void onStart();
		public void onClose();
	}
    
    public QuizBookDialog setListener(BookListener listener) {
    	this.listener = listener;
    	return this;
    }
    
    public QuizBookDialog setBackgroundResource(int res) {
    	backgroundRes = res;
    	return this;
    }
}
