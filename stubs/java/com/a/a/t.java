// Stand-in for the image loading library: loads a picture from a url into an ImageView.
package com.a.a;

import android.content.Context;
import android.net.Uri;

public final class t {
    private static final t instance = new t();

    public static t a(Context context) {
        return instance;
    }

    /** A load of the picture at the url; a null url only shows the placeholder. */
    public x a(String url) {
        return new x(url == null ? null : Uri.parse(url));
    }

    public x a(Uri uri) {
        return new x(uri);
    }
}
