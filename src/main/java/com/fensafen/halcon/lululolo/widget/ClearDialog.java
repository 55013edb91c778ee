/*
 * Shows the end-of-game dialog: a timeout screen, or a clear screen with the clear time and the
 * previous best. Callers build it with newInstance and the chained setters before show; the
 * setters keep their values in the arguments, which onCreateDialog reads, so a dialog the system
 * re-creates shows the same screen. The OK button runs the listener's onClear and then dismisses.
 */
package com.fensafen.halcon.lululolo.widget;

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

import app.dialog.BaseDialogFragment;

public class ClearDialog extends BaseDialogFragment {
    private boolean cleared;
    private int clearTime;
    private int bestTime;
    private ClearListener listener;

    public static ClearDialog newInstance() {
        ClearDialog dialog = new ClearDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, which follows.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.puzzle_clear_dialog);
        cleared = getArguments().getBoolean("cleared");
        clearTime = getArguments().getInt("clearTime");
        bestTime = getArguments().getInt("bestTime");

        if (cleared) {
            // A new record shows when a previous best exists and this time beats it, matching
            // PuzzleView's save rule, except that a first clear with bestTime 0 gets the plain
            // background and no best-time text.
            if (bestTime > 0 && clearTime < bestTime) {
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.puzzle_time_best);
            } else {
                dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.puzzle_time);
            }
            ((TextView) dialog.findViewById(R.id.clearTime)).setText(String.valueOf(clearTime));
            if (bestTime > 0) {
                ((TextView) dialog.findViewById(R.id.bestTime)).setText(String.valueOf(bestTime));
            }
        } else {
            dialog.findViewById(R.id.rootView).setBackgroundResource(R.drawable.puzzle_time_over);
        }

        // Not cancelable, so the dialog closes only through OK, and the listener, when set, always
        // runs.
        setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClear();
                }
                dismiss();
            }
        });

        return dialog;
    }

    public ClearDialog setBestTime(int bestTime) {
        getArguments().putInt("bestTime", bestTime);
        return this;
    }

    public ClearDialog setCleared(boolean cleared) {
        getArguments().putBoolean("cleared", cleared);
        return this;
    }

    public ClearDialog setClearTime(int clearTime) {
        getArguments().putInt("clearTime", clearTime);
        return this;
    }

    public ClearDialog setListener(ClearListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Called on OK just before dismissal; PuzzleView uses it to move on to DressUpActivity.
     */
    public interface ClearListener {
        void onClear();
    }

}
