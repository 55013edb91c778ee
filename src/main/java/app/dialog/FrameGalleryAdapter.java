/*
 * Lists frame images for a gallery. Each string in frameList is a file name inside the app's files
 * directory, and getView decodes that file into the cell's ImageView on every bind, reusing
 * inflated cells through a holder kept in the view tag.
 */
package app.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fensafen.halcon.lululolo.R;

public class FrameGalleryAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;

    public FrameGalleryAdapter(Context context, String[] frameList) {
        super(context, R.layout.frame_gallery_item, frameList);
        inflater = LayoutInflater.from(context);
    }

    private class GalleryViewHolder {
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;

        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = inflater.inflate(R.layout.frame_gallery_item, parent, false);
            holder.image = convertView.findViewById((R.id.img));
            convertView.setTag(holder);
        }
        else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        // No caching: each bind decodes the whole file again, and a missing file gives a null
        // bitmap and an empty cell.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(parent.getContext().getFilesDir() + "/" + getItem(position)));

        return convertView;
    }
}
