// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (play-services-ads),
// which can't be had here. Ads always load in the stand-in, so it never makes one itself.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
