/*
 * Builds a general message dialog whose buttons and look come from the arguments set by
 * newInstance. The type's ordinal picks which of the OK and NG buttons appear, and nonzero
 * resource ids replace the background and OK button images. Click handlers call the listener when
 * one is set; otherwise the helper listener classes play a sound through the host activity. Every
 * button ends by dismissing. Message and layout choices live in the arguments and survive
 * re-creation, while the listener and the cancelable flag are plain fields that do not.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.R;

import java.util.Objects;

public class CustomDialog extends BaseDialogFragment {
    /**
     * Read in onCreateDialog, so disableCancel only has an effect when it is called before the
     * dialog is created.
     */
    private boolean cancelable = true;
    private CustomDialogListener listener;

    /**
     * Handler for the NG button of NG_ONLY. With no listener it plays sound 2 on the host, and
     * when the host is also null it only dismisses.
     */
    class NgOnlyClickListener implements View.OnClickListener {
        final BaseActivity host;

        NgOnlyClickListener(BaseActivity baseActivity) {
            this.host = baseActivity;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onNg();
            } else if (this.host != null) {
                this.host.playSound(2);
            }
            dismiss();
        }
    }

    /**
     * Handler for the OK button of every type; with no listener it plays sound 0 on the host.
     */
    class OkClickListener implements View.OnClickListener {
        final BaseActivity host;

        OkClickListener(BaseActivity baseActivity) {
            this.host = baseActivity;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onOk();
            } else if (this.host != null) {
                this.host.playSound(0);
            }
            dismiss();
        }
    }

    /**
     * Behaves the same as NgOnlyClickListener but is attached to the small NG button of
     * OK_NG_SMALL.
     */
    class SmallNgClickListener implements View.OnClickListener {
        final BaseActivity host;

        SmallNgClickListener(BaseActivity baseActivity) {
            this.host = baseActivity;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onNg();
            } else if (this.host != null) {
                this.host.playSound(2);
            }
            dismiss();
        }
    }

    public interface CustomDialogListener {
        void onNg();

        void onOk();
    }

    public enum CustomDialogType {
        OK_ONLY,
        OK_NG_NORMAL,
        OK_NG_SMALL,
        NG_ONLY
    }

    public static CustomDialog newInstance(String message, CustomDialogType customDialogType, int back, int ok, int width) {
        CustomDialog customDialog = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        // Stored as its ordinal, so onCreateDialog compares against 0 to 3 in declaration order:
        // OK_ONLY, OK_NG_NORMAL, OK_NG_SMALL, NG_ONLY.
        bundle.putInt("type", customDialogType.ordinal());
        // A zero back or ok value keeps the layout's own image, and width is applied only when ok
        // is nonzero.
        bundle.putInt("back", back);
        bundle.putInt("ok", ok);
        bundle.putInt("width", width);
        customDialog.setArguments(bundle);
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        int type = getArguments().getInt("type");
        int backgroundRes = getArguments().getInt("back");
        int okButtonRes = getArguments().getInt("ok");
        int okButtonWidth = getArguments().getInt("width");
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Uses the small layout (message and OK button only) only for a non-empty message of at
        // most 33 characters whose type is OK_ONLY.
        if (TextUtils.isEmpty(message) || message.length() > 33 || type != 0) {
            dialog.setContentView(R.layout.custom_dialog);
        } else {
            dialog.setContentView(R.layout.custom_dialog_small);
        }
        setCancelable(this.cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Non-null only when the activity's class is exactly BaseActivity, because equals on the
        // class rejects subclasses; in any other activity the fallback sounds never play.
        final BaseActivity baseActivity = getActivity().getClass().equals(BaseActivity.class) ? (BaseActivity) getActivity() : null;
        // For OK_NG_NORMAL the NG handler only calls the listener and has no sound fallback.
        if (type == 1) {
            dialog.findViewById(R.id.ngButton_s).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.ngButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNg();
                    }
                    dismiss();
                }
            });
        } else if (type == 2) {
            dialog.findViewById(R.id.ngButton).setVisibility(View.GONE);
            dialog.findViewById(R.id.ngButton_s).setOnClickListener(new SmallNgClickListener(baseActivity));
        } else if (type == 3) {
            // The small NG button may be absent from the chosen layout, so it is looked up before
            // being hidden.
            if (dialog.findViewById(R.id.ngButton_s) != null) {
                dialog.findViewById(R.id.ngButton_s).setVisibility(View.INVISIBLE);
            }
            dialog.findViewById(R.id.okButton).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.ngButton).setOnClickListener(new NgOnlyClickListener(baseActivity));
        } else if (type == 0) {
            // Both NG buttons are hidden only when the layout has the small one; otherwise they
            // stay as the layout defines them.
            if (dialog.findViewById(R.id.ngButton_s) != null) {
                dialog.findViewById(R.id.ngButton_s).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.ngButton).setVisibility(View.GONE);
            }
        }
        if (backgroundRes != 0) {
            dialog.findViewById(R.id.rootView).setBackgroundResource(backgroundRes);
        }
        if (okButtonRes != 0) {
            if (okButtonWidth != 0) {
                Button button = dialog.findViewById(R.id.okButton);
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                // The width is in pixels, as LayoutParams takes it; for example, 300 makes the
                // button 300 px wide.
                layoutParams.width = okButtonWidth;
                button.setLayoutParams(layoutParams);
            }
            dialog.findViewById(R.id.okButton).setBackgroundResource(okButtonRes);
        }
        // An empty or null message leaves the layout's own text untouched.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        }
        dialog.findViewById(R.id.okButton).setOnClickListener(new OkClickListener(baseActivity));
        return dialog;
    }

    public void disableCancel() {
        this.cancelable = false;
    }

    public void setListener(CustomDialogListener customDialogListener) {
        this.listener = customDialogListener;
    }
}
