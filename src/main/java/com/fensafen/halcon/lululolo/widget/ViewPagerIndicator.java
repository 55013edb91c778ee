/*
 * Shows page dots as a row of non-interactive radio buttons, one per page, whose checked state
 * marks the current page. setCount rebuilds the buttons and checks the first, and
 * setCurrentPosition moves the check, relying on RadioGroup to uncheck the previous button.
 */
package com.fensafen.halcon.lululolo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fensafen.halcon.lululolo.R;

public class ViewPagerIndicator extends RadioGroup {
    private int margin;
    private int count;
    private int indicatorResId;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor margin and indicatorResId stay 0.
        if (!isInEditMode()) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.indicator_margin);
            indicatorResId = R.drawable.indicator_stateful;
        }
    }

    public void setCount(int displayCount) {
        this.count = displayCount;
        this.removeAllViews();
        for (int i = 0; i < displayCount; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setFocusable(false);
            button.setClickable(false);
            button.setButtonDrawable(indicatorResId);
            button.setPadding(margin, 0, margin, 0);
            addView(button);
        }
        // -1 is clamped to 0, so the first dot is checked after every rebuild, or none when the
        // count is 0.
        this.setCurrentPosition(-1);
    }

    /**
     * Out-of-range positions are clamped: with count 3, pos 5 becomes 2 and pos -4 becomes 0; with
     * count 0 nothing is checked.
     */
    public void setCurrentPosition(int pos) {
        if(pos >= count) {
            pos = count - 1;
        }
        if(pos < 0) {
            if (count > 0) {
                pos = 0;
            } else {
                pos = -1;
            }
        }
        if (pos >= 0 && pos < count) {
            RadioButton button = (RadioButton)getChildAt(pos);
            button.setChecked(true);
        }
    }

    /**
     * Affects only buttons created by a later setCount.
     */
    public void setIndicatorResId(int indicatorResId) {
        this.indicatorResId = indicatorResId;
    }

}
