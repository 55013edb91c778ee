/*
 * Adapts a list of store items into gallery cells, each an image on a sized background with an
 * optional sale or new icon. getView builds one view per position and keeps it in the holders
 * array instead of reusing convertView, so each item's bitmaps stay attached to its own view.
 * setItems and release clear the drawables of those views. The items field is what getCount,
 * getItem and getView read.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.store.Item;

import com.fensafen.halcon.lululolo.R;

import java.util.List;

public class ShopGalleryAdapter extends ArrayAdapter<Item> {
    private List<Item> items;
    private LayoutInflater inflater;
    private FrameLayout.LayoutParams imageParams;
    private FrameLayout.LayoutParams iconParams;
    /**
     * Compared as a plain int against each item's sale range and buy date.
     */
    private final int saleDate;
    private ViewHolder[] holders;

    public final class ViewHolder {
        public ImageView background;
        public ImageView image;
        ImageView icon;
        public View view;
    }

    public ShopGalleryAdapter(Context context, int imgW, int imgH, int bgW, int bgH, List<Item> items, int saleDate) {
        super(context, 0, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageParams = new FrameLayout.LayoutParams(imgW, imgH);
        imageParams.gravity = Gravity.CENTER;
        iconParams = new FrameLayout.LayoutParams(bgW, bgH);
        iconParams.gravity = Gravity.CENTER;
        this.saleDate = saleDate;
        // Only setItems fills the items field, so until it is called getCount is 0 and getItem
        // returns null.
        this.holders = new ViewHolder[items.size()];

    }

    private void recycleHolders() {
        if (holders != null) {
            for (ViewHolder holder : holders) {
                if (holder != null) {
                    if (holder.image != null) {
                        holder.image.setImageDrawable(null);
                    }
                    if (holder.background != null) {
                        holder.background.setImageDrawable(null);
                    }
                    holder.view = null;
                }
            }
        }
    }

    /**
     * After release getCount is 0, so no further getView calls are made once the inflater and
     * layout params are gone.
     */
    public void release() {
        inflater = null;
        imageParams = null;
        iconParams = null;
        items = null;
        recycleHolders();
    }

    @Override
    public Item getItem(int position) {
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    public void setItems(List<Item> items) {
        recycleHolders();
        if (items != null) {
            // The holders array is sized to the new list, so each position builds a fresh view on
            // its next getView.
            this.holders = new ViewHolder[items.size()];
            this.items = items;
        }

    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Position must be below the size the holders array was built for, or the lookup throws.
        ViewHolder holder = this.holders[position];
        View view;
        if (holder == null) {
            // Inflated without a parent, so the layout params are set by hand below.
            view = this.inflater.inflate(R.layout.gallery_item, null);
            this.holders[position] = new ViewHolder();
            holder = this.holders[position];
            holder.view = view;
            holder.background = view.findViewById(R.id.back);
            holder.image = view.findViewById(R.id.img);
            holder.icon = view.findViewById(R.id.icon_sale);
            holder.image.setLayoutParams(this.imageParams);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.background.setLayoutParams(this.iconParams);
            holder.background.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            view = holder.view;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A positive resource id is decoded from resources at its own size; otherwise the PNG
        // named by getSImageName is read from the app's files directory.
        if (this.items.get(position).getSImageId() > 0) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), this.items.get(position).getSImageId(), options));
        } else {
            float density = parent.getContext().getResources().getDisplayMetrics().density;
            // Tablets use a fixed density of 2.25, which scales by 1.5, so a 100x80 image becomes
            // 150x120.
            if (parent.getContext().getResources().getBoolean(R.bool.is_tablet)) {
                density = 2.25f;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + "/" + this.items.get(position).getSImageName() + ".png", options);
            // Scales from a 1.5 baseline density; e.g. density 3.0 on a 100x80 image gives
            // 200x160. A missing file gives a null bitmap, and no image.
            holder.image.setImageBitmap(bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Math.round(options.outWidth * (density / 1.5f)), Math.round(options.outHeight * (density / 1.5f)), true));
        }

        // The sold-out overlay is only ever set and never cleared, which works here because each
        // position keeps its own view.
        if (this.items.get(position).getBuyFlag() == 1) {
            holder.background.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.shop_sold_out, options));
        }

        // The sale range is inclusive at both ends and takes priority over the new icon. For
        // example, with saleDate 500 a range of 480 to 520 shows sale; otherwise a buyDate of 450
        // shows new because 550 >= 500, and 390 shows neither.
        if (this.items.get(position).getSaleFrom() <= this.saleDate && this.items.get(position).getSaleTo() >= this.saleDate) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.shop_sale_icon, options));
        } else if (this.items.get(position).getBuyDate() + 100 >= this.saleDate) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.shop_new_icon, options));
        }
        return view;
    }
}
