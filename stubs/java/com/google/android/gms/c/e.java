// Stand-in for the Play services task library: a task, already done, that either succeeded with a
// result or failed with an exception. Listeners hear of it on the main thread, posted through the main
// Looper, as the real library delivers them.
package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    public e(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Whether the task succeeded. */
    public boolean b() {
        return exception == null;
    }

    public e<T> a(c<? super T> listener) {
        if (exception == null) main.post(() -> listener.a(result));
        return this;
    }

    public e<T> a(b listener) {
        if (exception != null) main.post(() -> listener.a(exception));
        return this;
    }

    public e<T> a(Activity activity, a<T> listener) {
        main.post(() -> listener.a(this));
        return this;
    }
}
