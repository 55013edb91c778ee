// Stand-in for play-services-base's com.google.android.gms.common.ConnectionResult, which can't be
// had here. The callers read none of its members.
package com.google.android.gms.common;

public final class ConnectionResult {
}
