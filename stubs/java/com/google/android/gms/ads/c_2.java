// Stand-in for the interstitial ad service: an ad request, made by its builder.
package com.google.android.gms.ads;

public final class c_2 {
    public static final class a {
        public a a(boolean flag) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
