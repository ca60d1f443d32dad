// Stand-in for the sign-in service: an anonymous user.
package com.google.android.gms.internal;

import com.google.firebase.auth.j;

public final class cs extends j {
    @Override
    public boolean c() {
        return true;
    }
}
