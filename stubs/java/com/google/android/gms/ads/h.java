// Stand-in for the interstitial ad service (a plain stand-in, not a rebuilt ad service): a load makes
// an ad ready, showing it uses it up, and the ad closes at once after, posted through the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class h {
    /** The ad itself. */
    public final Ad a = new Ad();
    private a_2 listener;

    public h(Context context) {
    }

    /** Sets the ad unit. */
    public void a(String unitId) {
    }

    /** Loads an ad. */
    public void a(c_2 request) {
        a.ready = true;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public final class Ad {
        boolean ready;

        /** Whether an ad is loaded and not shown yet. */
        public boolean a() {
            return ready;
        }

        /** Shows the ad, which closes at once. */
        public void b() {
            ready = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.a();
            });
        }
    }
}
