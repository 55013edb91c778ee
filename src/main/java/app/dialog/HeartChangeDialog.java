/*
 * Shows a two-button confirmation that displays the fixed amount 100 in pointText and the caller's
 * point value in allPoint, both formatted for the default locale. Callers set the point and
 * listener with the chained setters before showing. OK and NG call onOk and onNg when a listener
 * is set, then close the dialog.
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
import java.util.Objects;

public class HeartChangeDialog extends BaseDialogFragment {
    private HeartChangeListener listener;
    /**
     * Kept only in this field, so it is 0 if the system re-creates the dialog; the listener is
     * lost in the same way.
     */
    private int point;

    public interface HeartChangeListener {
        void onNg();

        void onOk();
    }

    public static HeartChangeDialog newInstance() {
        HeartChangeDialog heartChangeDialog = new HeartChangeDialog();
        heartChangeDialog.setArguments(new Bundle());
        return heartChangeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.heart_change_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.pointText)).setText(numberInstance.format(100));
        ((TextView) dialog.findViewById(R.id.allPoint)).setText(numberInstance.format(point));
        dialog.findViewById(R.id.ngButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNg();
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });
        // A view holds a single click listener, so this assignment replaces the handler set just
        // above and is the one that runs.
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });
        return dialog;
    }

    public HeartChangeDialog setListener(HeartChangeListener heartChangeListener) {
        this.listener = heartChangeListener;
        return this;
    }

    public HeartChangeDialog setPoint(int point) {
        this.point = point;
        return this;
    }
}
