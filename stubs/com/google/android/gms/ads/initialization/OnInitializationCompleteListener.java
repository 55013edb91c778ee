// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.OnInitializationCompleteListener
// (play-services-ads), which can't be had here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
