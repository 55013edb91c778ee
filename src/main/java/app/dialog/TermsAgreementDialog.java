/*
 * Shows a non-cancelable startup dialog with agree, decline and terms buttons. Agree and decline
 * call the listener's onOk or onNg when one is set, then play a sound effect through playSe and
 * dismiss. The terms button plays a sound and opens TermsDialog on top. Unlike the other dialogs,
 * newInstance sets no arguments bundle.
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

public class TermsAgreementDialog extends BaseDialogFragment {
    private StartupListener listener;

    public interface StartupListener {
        void onNg();

        void onOk();
    }

    public static TermsAgreementDialog newInstance() {
        return new TermsAgreementDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.startup_dialog_02);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close it, so only the agree or decline button
        // can.
        setCancelable(false);
        dialog.findViewById(R.id.ngButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNg();
                }
                // The sound plays after the listener returns and before the dialog is dismissed.
                playSe(2);
                dismiss();
            }
        });
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                playSe(0);
                dismiss();
            }
        });
        dialog.findViewById(R.id.kiyakuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSe(0);
                // The agreement dialog stays open beneath the terms dialog.
                TermsDialog.newInstance().show(getFragmentManager(), "policy");
            }
        });
        return dialog;
    }

    /**
     * Kept only in this field, so a dialog the system re-creates has no listener, and its buttons
     * just play sounds and close.
     */
    public TermsAgreementDialog setListener(StartupListener startupListener) {
        this.listener = startupListener;
        return this;
    }
}
