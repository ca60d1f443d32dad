// Stand-in for the sign-in service's API: runs a sign-in call.
package com.google.android.gms.common.api;

import com.google.android.gms.c.e;
import com.google.android.gms.c.h;
import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.cp;

public final class d {
    /** Runs the call; the returned task has succeeded with its result. */
    public e<cp> a(int kind, ba call) {
        return h.a(call.run());
    }
}
