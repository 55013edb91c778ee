// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads),
// which can't be had here. A request carries nothing: the stand-in serves no content.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
