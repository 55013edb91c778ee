/*
 * Shows a quiz answer result in a full-screen dialog that the user can close only with its OK
 * button. Before showing it, the caller sets a JudgeResult and, for OK_AND_POINT, the points
 * earned. onCreateDialog picks a background for the result and shows the point text only in that
 * one case. The OK button calls the listener, if one is set, and then dismisses.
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

import java.util.Objects;

public class JudgeDialog extends BaseDialogFragment {
    public enum JudgeResult {
        OK_AND_POINT,
        OK_ONLY,
        NG_ONLY,
        NG_END
    }

    private JudgeDialogListener listener;
    private JudgeResult result;
    /**
     * Shown only for OK_AND_POINT; the other results ignore it, and it stays 0 if never set.
     */
    private int points;

    public interface JudgeDialogListener {
        void onConfirm();
    }

    public static JudgeDialog newInstance() {
        JudgeDialog frag = new JudgeDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.judge_dialog);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside are ignored, so the user can close the dialog only
        // through the OK button.
        setCancelable(false);
        // result must be set before show, because a switch on a null enum throws a
        // NullPointerException.
        switch (result) {
            case OK_ONLY:
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.quiz_bg_ok03);
                // INVISIBLE rather than GONE keeps the point view's space, so the layout has the
                // same size as in the case with points.
                dialog.findViewById(R.id.get_point).setVisibility(View.INVISIBLE);
                break;
            case OK_AND_POINT:
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.quiz_bg_ok01);
                dialog.findViewById(R.id.get_point).setVisibility(View.VISIBLE);
                ((TextView)dialog.findViewById(R.id.get_point)).setText(String.valueOf(points));
                break;
            case NG_ONLY:
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.quiz_bg_ng01);
                dialog.findViewById(R.id.get_point).setVisibility(View.INVISIBLE);
                break;
            case NG_END:
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.quiz_bg_ng02);
                dialog.findViewById(R.id.get_point).setVisibility(View.INVISIBLE);
                break;
        }

        dialog.findViewById(R.id.quiz_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Runs before dismiss, while the fragment is still attached.
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        return dialog;
    }

    public JudgeDialog setListener(JudgeDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns this so setResult, setPoints and setListener can be chained after newInstance.
     */
    public JudgeDialog setResult(JudgeResult result) {
        this.result = result;
        return this;
    }

    public JudgeDialog setPoints(int points) {
        this.points = points;
        return this;
    }
}
