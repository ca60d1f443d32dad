// Stand-in for the realtime database client: a reference to one path of the tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public final class d {
    private final f database;
    private final String[] keys;

    d(f database, String[] keys) {
        this.database = database;
        this.keys = keys;
    }

    /** Reads the value once; the listener hears on the main thread. */
    public void a(m listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (database.root == null) listener.a(new b());
            else listener.a(new a(database.get(keys)));
        });
    }

    /** Writes the value. */
    public void a(Object value) {
        database.put(keys, value);
    }
}
