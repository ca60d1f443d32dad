// Stand-in for the Play services task library: makes tasks.
package com.google.android.gms.c;

public final class h {
    /** A task that has already succeeded with the given result. */
    public static <T> e<T> a(T result) {
        return new e<>(result, null);
    }
}
