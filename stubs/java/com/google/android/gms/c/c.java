// Stand-in for the Play services task library: the listener given a task's result when it succeeds.
package com.google.android.gms.c;

public interface c<T> {
    void a(T result);
}
