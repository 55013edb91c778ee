/*
 * Builds a full-screen, untitled dialog with a transparent window from the startup_dialog_03
 * layout; its close button plays sound effect 2 and dismisses the dialog.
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

/**
 * Terms of use dialog with only a close button; StartupListener declares no methods and is not
 * used here.
 */
public class TermsDialog extends BaseDialogFragment {
    public interface StartupListener {
    }

    /**
     * Stores an empty arguments Bundle; the dialog needs no inputs.
     */
    public static TermsDialog newInstance() {
        TermsDialog frag = new TermsDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        // The no-title feature is requested before setContentView, because window features can't
        // be requested after content is set.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.startup_dialog_03);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // クローズボタンにリスナーを設定
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound is played first and the fragment is then dismissed; nothing else is
                // notified of the close.
                playSe(2);
                dismiss();
            }
        });

        return dialog;
    }
}
