// Stand-in for the sign-in service: an anonymous sign-in call, ready to run.
package com.google.android.gms.internal;

public final class ba {
    final bd call;

    private ba(bd call) {
        this.call = call;
    }

    public static ba a(bd call) {
        return new ba(call);
    }

    /** Signs in a new anonymous user, handing it to the call's callback. */
    public cp run() {
        cs user = new cs();
        call.callback.a(user);
        return new cp(user);
    }
}
