// Stand-in for the sign-in service: the result of a sign-in, holding its user.
package com.google.android.gms.internal;

public final class cp {
    final cs user;

    public cp(cs user) {
        this.user = user;
    }
}
