/*
 * Backs the frame shop grid with an array of FrameData; each cell shows the frame set's thumbnail
 * PNG from the app's files directory, its name and a purchase button. For a frame not yet bought,
 * both the thumbnail and the button report the cell position to the FrameClickListener. For a
 * bought frame the button is disabled and thumbnail taps do nothing. Cells are recycled through a
 * holder kept in the view tag.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.FrameData;

import com.fensafen.halcon.lululolo.R;

public class FrameShopAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private FrameData[] items;
    /**
     * Must be set before a cell is tapped, because the click handlers call it without a null
     * check.
     */
    private FrameClickListener listener;

    public interface FrameClickListener {
        void onFrameClick(int position);
    }

    public FrameShopAdapter(Context context, FrameData[] items) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setListener(FrameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < getCount()) {
            return items[position];
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (items != null && position >= 0 && position < getCount()) {
            // The frame's own id serves as the row id; 0 is returned outside the array.
            return items[position].frameId;
        }
        else {
            return 0;
        }
    }

    public class FrameShopViewHolder {
        ImageView thumbnail;
        public TextView frameName;
        ImageView purchaseButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FrameShopViewHolder holder;
        View result = convertView;

        if (result == null) {
            result = inflater.inflate(R.layout.frame_shop_item, parent, false);

            holder = new FrameShopViewHolder();
            holder.thumbnail = result.findViewById(R.id.grid_item_image);
            holder.frameName = result.findViewById(R.id.frameName);
            holder.purchaseButton = result.findViewById(R.id.purchase_btn);

            result.setTag(holder);
        }
        else {
            holder = (FrameShopViewHolder) result.getTag();
        }

        // Indexes the array directly, relying on the adapter view to request only positions below
        // getCount.
        FrameData frameData = items[position];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // ファイルから画像読み込み
        Bitmap bitmap = BitmapFactory.decodeFile(result.getContext().getFilesDir() + "/" + frameData.frameSetFileName + ".png", options);
        holder.thumbnail.setImageBitmap(bitmap);
        holder.frameName.setText(frameData.frameName);

        // 購入済みの場合は購入ボタンを無効に
        if (frameData.buyFlag == 0) {
            // Both views send the same position, so the listener cannot tell a thumbnail tap from
            // a button tap.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFrameClick(position);
                }
            });

            // Re-enabling is required because a recycled cell may come from a bought frame whose
            // button was disabled.
            holder.purchaseButton.setEnabled(true);
            holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFrameClick(position);
                }
            });
        }
        else {
            // The button is disabled and the thumbnail's listener taken off, which a recycled row
            // may still hold from an unbought frame.
            holder.purchaseButton.setEnabled(false);
            holder.thumbnail.setOnClickListener(null);
        }

        return result;
    }
}
