// Stand-in for the Play services task library: the listener told when a task completes, either way.
package com.google.android.gms.c;

public interface a<T> {
    void a(e<T> task);
}
