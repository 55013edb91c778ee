/*
 * Image view that draws its bitmap in a floating rectangle of fixed width and height, moved by
 * setPosition, and hit-tests points against that rectangle. It also carries a fixed placeX and
 * placeY pair and a public selected flag for callers.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class PlaceImageView extends androidx.appcompat.widget.AppCompatImageView {
    private final int placeX;
    private final int placeY;
    public boolean selected;
    private final float width;
    private final float height;
    private float left, top, right, bottom;

    public PlaceImageView(Bitmap bmp, int x, int y, float width, float height, Context context) {
        super(context);
        setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
        placeX = x;
        placeY = y;
        this.width = width;
        this.height = height;
        selected = false;
    }

    public boolean contains(int x, int y) {
        // The bounds are strict, so a point exactly on an edge misses; before setPosition every
        // bound is 0 and no point is inside.
        return x > left && x < right && y > top && y < bottom;
    }

    public void setPosition(int x, int y, boolean center) {
        if (center) {
            // With width 100, height 60 and center (200,150), the rectangle spans 150 to 250
            // across and 120 to 180 down.
            left = x - width / 2;
            top = y - height /2;
        }
        else {
            left = x;
            top = y;
        }
        right = left + width;
        bottom = top + height;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The bounds are reapplied on every draw so the latest setPosition takes effect; the int
        // casts drop fractions.
        getDrawable().setBounds((int)left, (int)top, (int)right, (int)bottom);
        getDrawable().draw(canvas);
    }

    public int getPlaceX() {
        return placeX;
    }

    public int getPlaceY() {
        return placeY;
    }

    public Rect getRect() {
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }
}
