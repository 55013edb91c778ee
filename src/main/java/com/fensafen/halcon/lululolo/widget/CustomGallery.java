/*
 * A Gallery that tilts each child's image around the vertical axis by an angle growing with its
 * distance from the gallery's center, for a cover-flow look. Enabling static transformations makes
 * the framework call getChildStaticTransformation for each child, which measures against the
 * center cached by onSizeChanged and builds the matrix in applyRotation with one shared Camera.
 */
package com.fensafen.halcon.lululolo.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import app.dialog.ShopGalleryAdapter;

public class CustomGallery extends Gallery {

    /**
     * Shared by all children; save and restore keep one child's transform from carrying into the
     * next.
     */
    private Camera camera;
    private int centerX;

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        camera = new Camera();
        setStaticTransformationsEnabled(true);
    }

    private static int getViewCenter(View view) {
        return view.getLeft() + (view.getWidth() / 2);
    }

    /**
     * preTranslate and postTranslate move the pivot to the image's layout center; depth grows with
     * the angle, so 45 degrees pushes the image back 56.25 units.
     */
    private void applyRotation(ImageView imageItem, Transformation t, int rotationAngle){
        final Matrix matrix = t.getMatrix();
        int height = imageItem.getLayoutParams().height;
        int width = imageItem.getLayoutParams().width;
        float centerX = width / 2;
        float centerY = height / 2;
        float z = 0;
        z += Math.abs(rotationAngle) * 1.25;
        camera.save();
        camera.translate(0, 0, z);
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }

    /**
     * Width 1000 with paddings 20 and 40 gives 470 + 20 = 490.
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    public void releaseCamera() {
        camera = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        final int childCenter = getViewCenter(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // Each child must be a FrameLayout whose second child is an ImageView, or the casts throw
        // ClassCastException.
        ImageView imageView = (ImageView) ((FrameLayout) child).getChildAt(1);
        Drawable img = imageView.getDrawable();
        if (img == null) { //return false if no image yet so that it can be drawn later when it is available
            return false;
        }
        if (childCenter == centerX) {

            //if the item is at the center, no rotation
            applyRotation(imageView, t, 0);
        } else {

            //calculate the rotation according to the distance from the center
            rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * 45);

            //check for over-rotating and cap off at 45
            if (Math.abs(rotationAngle) > 45) {
                // A child center of -60 gives 90, capped to 45.
                rotationAngle = (rotationAngle < 0) ? -45 : 45;
            }
            applyRotation(imageView, t, rotationAngle);
        }
        return true;
    }

    public ShopGalleryAdapter getCustomAdapter() {
        return (ShopGalleryAdapter)getAdapter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
