// Stand-in for the sign-in service (a plain stand-in, not a rebuilt service): it holds the signed-in
// user, none until a sign-in runs.
package com.google.firebase.auth;

import com.google.android.gms.common.api.d;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /** The app this service belongs to. */
    public com.google.firebase.b a = new com.google.firebase.b();
    /** The service's API, which runs sign-ins. */
    public d b_3 = new d();
    /** The signed-in user, null until signed in. */
    public j c;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The callback that takes a signed-in user as the current one. */
    public class a {
        public void a(j user) {
            c = user;
        }
    }
}
