/*
 * A horizontal strip of the adapter's views, held in the scroll view's inner LinearLayout (its
 * one child in the layout). setAdapter fills the strip and reports the first view as the current
 * one; a tap on a view clears every view's highlight and reports the tapped view.
 */
package com.fensafen.halcon.lululolo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private CurrentImageChangeListener currentImageChangeListener;
    private OnItemClickListener onItemClickListener;

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View view);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        this.currentImageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        LinearLayout container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, container);
            view.setOnClickListener(v -> {
                for (int j = 0; j < container.getChildCount(); j++) {
                    container.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                }
                onItemClickListener.onClick(v, position);
            });
            container.addView(view);
        }
        if (container.getChildCount() > 0) {
            currentImageChangeListener.onCurrentImgChanged(0, container.getChildAt(0));
        }
    }
}
