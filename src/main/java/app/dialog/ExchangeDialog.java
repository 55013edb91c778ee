/*
 * Shows a full-screen confirmation dialog for exchanging one Item. The caller creates it with
 * newInstance, then chains setItem and setListener before showing it. onCreateDialog builds an
 * untitled dialog with a transparent window, loads the item's image through the host BaseActivity,
 * and wires the two buttons. Each button reports to the listener, if one is set, and then
 * dismisses the dialog, so the listener runs while the fragment is still attached.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.store.Item;

import com.fensafen.halcon.lululolo.BaseActivity;
import com.fensafen.halcon.lululolo.R;

import java.util.Objects;

public class ExchangeDialog extends BaseDialogFragment {
    /**
     * Optional; both buttons check it for null and still dismiss the dialog when it is absent.
     */
    private ExchangeDialogListener listener;
    private Item item;

    public interface ExchangeDialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * No arguments are stored, so item and listener live only in fields and are lost if the
     * fragment is recreated; a recreated dialog closes itself.
     */
    public static ExchangeDialog newInstance() {
        ExchangeDialog frag = new ExchangeDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.exchange_dialog);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The host activity must be a BaseActivity, since the image is loaded through its
        // loadItemImage method further down.
        ImageView image = dialog.findViewById(R.id.exchangeItem);

        // A dialog the system re-creates (as on rotation) has lost its item and listener, so it
        // closes.
        if (item == null) {
            dismiss();
            return dialog;
        }
        // アイテム画像セット
        ((BaseActivity)getActivity()).loadItemImage(image, item);

        // クローズボタンにリスナーを設定
        dialog.findViewById(R.id.ngButton_s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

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

    /**
     * Returns this so the setters chain after newInstance; call it before show, because
     * onCreateDialog reads the field.
     */
    public ExchangeDialog setListener(ExchangeDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ExchangeDialog setItem(Item item) {
        this.item = item;
        return this;
    }
}
