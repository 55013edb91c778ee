/*
 * Adapts a raw list of Item objects for an AdapterView. Each row shows the item's small image and
 * its extra-discount value as a formatted number. Rows are inflated from buy_all_item once, then
 * recycled through a ViewHolder stored in the view's tag. Items with a positive S image id use
 * that drawable resource; the others load a PNG named after the item from the app's files
 * directory and scale it for the screen.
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

import java.text.NumberFormat;
import java.util.List;

class StoreItemAdapter extends BaseAdapter {
	private final List items;
	private final LayoutInflater inflater;
	private final static NumberFormat priceFormat = NumberFormat.getNumberInstance();
	
	StoreItemAdapter (Context context, List items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	@Override
	public Item getItem(int position) {
        // A null list or an out-of-range position gives null rather than an exception.
        if ((items != null) && (position >= 0) && (position < getCount())) {
            return (Item) items.get(position);
        }
        return null;
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		if (items != null) {
			return items.size();	
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids are not stable when the list changes.
		return position;
	}

	@Override 
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	
    	// A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
    	// is first inflated.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.buy_all_item, parent, false);
    		holder = new ViewHolder();
    		holder.image = convertView.findViewById(R.id.img);
    		holder.pointsText = convertView.findViewById(R.id.allPoint);
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	} 
    	
    	Item item = this.getItem(position);
    	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	if (item.getSImageId()>0) {
        	Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), item.getSImageId(), options);
        	holder.image.setImageBitmap(bitmap);
    	} else {
    		float scaleRatio = parent.getContext().getResources().getDisplayMetrics().density;
    		// Tablets ignore the real density and use 2.25, so a 100x80 file image there becomes
    		// 150x120.
    		if (parent.getContext().getResources().getBoolean(R.bool.is_tablet)) {
    			scaleRatio = 2.25f;
    		}
        	// The file name is the item's S image name plus ".png", read from the app's private
        	// files directory.
        	Bitmap bitmap = BitmapFactory.decodeFile(parent.getContext().getFilesDir() + "/" + item.getSImageName() + ".png", options);
			// The file image is scaled by density divided by 1.5, so at density 3.0 a 100x80 image
			// becomes 200x160, and at 1.5 it stays the same size; a missing file shows no image.
			bitmap = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, Math.round(scaleRatio/1.5f * options.outWidth), Math.round(scaleRatio/1.5f * options.outHeight), true);
			holder.image.setImageBitmap(bitmap);    		
    	}
		// Uses the default locale's number format, so 1234 shows as "1,234" under a US locale.
		holder.pointsText.setText(priceFormat.format(item.getExtraDiscount()));
    	
        return convertView;
    }
    
    
    public class ViewHolder {
        ImageView image;
        TextView pointsText;
    } 
}
