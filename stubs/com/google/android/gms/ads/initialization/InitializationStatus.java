// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus
// (play-services-ads), which can't be had here. The callers read none of its members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
