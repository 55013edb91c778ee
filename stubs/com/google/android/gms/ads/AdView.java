// Stand-in for Google Mobile Ads' banner view com.google.android.gms.ads.AdView (play-services-ads),
// which can't be had here. Layouts hold it, so it is a plain (empty) FrameLayout that layout
// inflation can build; loading an ad serves no content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Serves no content: the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
