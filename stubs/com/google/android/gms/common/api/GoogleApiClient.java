// Stand-in for play-services-base's com.google.android.gms.common.api.GoogleApiClient, which
// can't be had here. The app only implements its OnConnectionFailedListener; nothing connects,
// so the stand-in never calls it.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
