/*
 * Feeds a grid of exchangeable Items, each cell showing a thumbnail, an owned marker, the item's
 * rare-medal cost and an exchange button. getView reuses cells through a view holder stored in the
 * view tag. It loads the thumbnail from a drawable resource or from a PNG in the app's files
 * directory. It enables the button only when the item is affordable under medalLimit and not yet
 * bought. Tapping an enabled button passes the cell's position to the ExchangeClickListener set
 * through setListener.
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

import app.store.Item;

import com.fensafen.halcon.lululolo.R;

public class ExchangeGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Item[] items;
    private ExchangeClickListener listener;
    /**
     * The medal count the user can spend, fixed at construction; an item whose rare point cost
     * exceeds it cannot be exchanged.
     */
    private final int medalLimit;

    public interface ExchangeClickListener {
        void onExchangeClick(int position);
    }

    public ExchangeGridAdapter(Context context, Item[] items, int medalLimit) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.medalLimit = medalLimit;
    }

    /**
     * Swaps only the backing array; the grid redraws after notifyDataSetChanged is called.
     */
    public void setItems(Item[] items) {
        this.items = items;
    }

    public void setListener(ExchangeClickListener listener) {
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
        // A null array or an out-of-range position yields null rather than throwing.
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
            return items[position].getItemId();
        }
        else {
            return 0;
        }
    }

    public class ExchangeViewHolder {
        ImageView thumbnail;
        public ImageView itemIcon;
        TextView medalText;
        ImageView exchangeButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ExchangeViewHolder holder;
        View result = convertView;

        if (result == null) {
            result = inflater.inflate(R.layout.exchange_grid_item, parent, false);

            holder = new ExchangeViewHolder();
            holder.thumbnail = result.findViewById(R.id.grid_item_image);
            holder.itemIcon = result.findViewById(R.id.grid_item_get);
            holder.medalText = result.findViewById(R.id.medalCount);
            holder.exchangeButton = result.findViewById(R.id.exchange_btn);

            result.setTag(holder);
        }
        else {
            holder = (ExchangeViewHolder) result.getTag();
        }

        // getView indexes the array directly, so it relies on the grid asking only for positions
        // below getCount.
        Item item = items[position];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // A positive small-image id means a bundled drawable; otherwise the image comes from a PNG
        // in the app's files directory named by getSImageName.
        if (item.getSImageId() > 0) {
            // ドロワブルのリソースから読み込み
            Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), item.getSImageId(), options);
            holder.thumbnail.setImageBitmap(bitmap);
        }
        else {
            // Scaling
            float scale = parent.getContext().getResources().getDisplayMetrics().density;
            if (parent.getContext().getResources().getBoolean(R.bool.is_tablet)) {
                scale = 2.25f;
            }
            // 240ppi基準のスケーリング
            float scalediff = scale / 1.5f;
            // ファイルから読み込み
            Bitmap bitmap = BitmapFactory.decodeFile(result.getContext().getFilesDir() + "/" + item.getSImageName() + ".png", options);
            // outWidth and outHeight are filled in by the decode above, so this has to run after
            // it; a missing file shows no image.
            Bitmap resized = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * scalediff), Math.round(options.outHeight * scalediff), true);
            holder.thumbnail.setImageBitmap(resized);
        }

        // A buy flag of 1 shows the owned marker; INVISIBLE rather than GONE keeps the cell layout
        // unchanged.
        if (item.getBuyFlag() == 1) {
            holder.itemIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.itemIcon.setVisibility(View.INVISIBLE);
        }

        holder.medalText.setText(result.getContext().getString(R.string.medal_count, String.valueOf(item.getRarePoint())));

        // レアメダルが足りないまたはすでに購入済みの場合は無効化
        if (item.getRarePoint() > medalLimit || item.getBuyFlag() != 0) {
            holder.exchangeButton.setEnabled(false);
        }
        else {
            holder.exchangeButton.setEnabled(true);
            holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured on each bind, so a recycled button
                    // reports the item it now shows.
                    listener.onExchangeClick(position);
                }
            });
        }

        return result;
    }
}
