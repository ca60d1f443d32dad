// Stand-in for the Play services task library: the listener told when a task fails.
package com.google.android.gms.c;

public interface b {
    void a(Exception exception);
}
