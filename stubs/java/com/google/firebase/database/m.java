// Stand-in for the realtime database client: the listener of a one-time read.
package com.google.firebase.database;

public interface m {
    void a(a snapshot);

    void a(b error);
}
