// Stand-in for the image loading library: one load. The view shows the placeholder at once; the
// picture's file is decoded into the view on the main thread, posted through the main Looper, and the
// callback then told. A file that does not decode leaves the placeholder and the callback untold.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public final class x {
    private final Uri uri;
    private int placeholder;

    x(Uri uri) {
        this.uri = uri;
    }

    /** The picture shown until the load is done. */
    public x a(int placeholderResId) {
        placeholder = placeholderResId;
        return this;
    }

    /** Loads into the view, then tells the callback, which may be null. */
    public void a(final ImageView view, final e callback) {
        if (placeholder != 0) view.setImageResource(placeholder);
        if (uri == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            if (bitmap == null) return;
            view.setImageBitmap(bitmap);
            if (callback != null) callback.a();
        });
    }
}
