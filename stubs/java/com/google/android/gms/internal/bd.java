// Stand-in for the sign-in service: the anonymous sign-in call being put together.
package com.google.android.gms.internal;

import com.google.firebase.auth.FirebaseAuth;

public final class bd {
    FirebaseAuth.a callback;

    public bd a(com.google.firebase.b app) {
        return this;
    }

    public bd a(FirebaseAuth.a callback) {
        this.callback = callback;
        return this;
    }
}
