// Stand-in for the interstitial ad service: the listener told when an ad closes.
package com.google.android.gms.ads;

public interface a_2 {
    void a();
}
