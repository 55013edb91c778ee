/*
 * Shows a full-screen, untitled dialog on a transparent window that displays a point value
 * formatted for the default locale and offers one OK button. Callers create it with newInstance,
 * then pass the value through setPoint and a callback through setListener before showing it.
 * Pressing OK runs the callback, if one is set, and then closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fensafen.halcon.lululolo.R;

import java.text.NumberFormat;

public class AchieveChangeDialog extends BaseDialogFragment {
    private AchieveChangeListener listener;
    /**
     * Held only in this field and not in the arguments, so a dialog the system re-creates shows 0.
     */
    private int point;

    public interface AchieveChangeListener {
        void onConfirm();
    }

    public static AchieveChangeDialog newInstance() {
        AchieveChangeDialog achieveChangeDialog = new AchieveChangeDialog();
        achieveChangeDialog.setArguments(new Bundle());
        return achieveChangeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, because the window throws
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.achieve_change_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.achivePoint)).setText(numberInstance.format(point));
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        return dialog;
    }

    public void setListener(AchieveChangeListener achieveChangeListener) {
        this.listener = achieveChangeListener;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
