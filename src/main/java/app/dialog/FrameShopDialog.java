/*
 * Shows a full-screen purchase confirmation for one FrameData, with up to six frame previews, the
 * frame name and the price, plus OK and cancel buttons. Callers chain newInstance, setItem and
 * setListener before showing it; onCreateDialog reads item directly, so it must be set first. Each
 * button calls the matching listener method when one is set and then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.FrameData;

import com.fensafen.halcon.lululolo.R;

import java.util.Objects;

public class FrameShopDialog extends BaseDialogFragment {
    private FrameShopDialogListener listener;
    /**
     * The frame set to display; it is read only in onCreateDialog.
     */
    private FrameData item;

    public interface FrameShopDialogListener {
        void onConfirm();
        void onCancel();
    }

    public static FrameShopDialog newInstance() {
        FrameShopDialog frag = new FrameShopDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // getActivity must be attached here, because both the dialog and the frame files'
        // directory come from it.
        dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, which Android requires for
        // window features.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.frame_shop_dialog);
        // ウィンドウ背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // フレーム画像セット
        if (!TextUtils.isEmpty(item.frame1FileName)) {
            // Previews load from each name plus _m.png in the files directory. A slot whose name
            // is empty keeps the layout's own content, so a set with three names leaves slots four
            // to six untouched.
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame1FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame1)).setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(item.frame2FileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame2FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame2)).setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(item.frame3FileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame3FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame3)).setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(item.frame4FileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame4FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame4)).setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(item.frame5FileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame5FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame5)).setImageBitmap(bitmap);
        }
        if (!TextUtils.isEmpty(item.frame6FileName)) {
            Bitmap bitmap = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/" + item.frame6FileName + "_m.png");
            ((ImageView)dialog.findViewById(R.id.frame6)).setImageBitmap(bitmap);
        }

        // フレーム名をセット
        ((TextView)dialog.findViewById(R.id.frameName)).setText(item.frameName);

        // 価格をセット
        ((TextView)dialog.findViewById(R.id.framePrice)).setText(item.price);

        // CANCELボタンにリスナーを設定
        dialog.findViewById(R.id.ngButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        // OKボタンにリスナーを設定
        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the fragment is still attached to its
                // activity.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Returns this for chaining; a null listener is allowed, and the buttons then only dismiss.
     */
    public FrameShopDialog setListener(FrameShopDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must be called before show, because onCreateDialog dereferences item to read its file names,
     * name and price.
     */
    public FrameShopDialog setItem(FrameData item) {
        this.item = item;
        return this;
    }
}
