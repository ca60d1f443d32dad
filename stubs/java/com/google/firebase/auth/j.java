// Stand-in for the sign-in service: a signed-in user.
package com.google.firebase.auth;

public abstract class j {
    /** Whether the user is anonymous. */
    public abstract boolean c();
}
