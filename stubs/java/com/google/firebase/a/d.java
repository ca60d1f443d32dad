// Stand-in for the cloud file storage client: a reference to a path in the storage folder.
package com.google.firebase.a;

import android.net.Uri;

import com.google.android.gms.c.e;

import java.io.File;
import java.io.FileNotFoundException;

public final class d {
    private final File root;
    private final String path;

    d(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The child at a path relative to this one. */
    public d a(String child) {
        return new d(root, path.isEmpty() ? child : path + "/" + child);
    }

    /** The last segment of the path, e.g. "p3_7.png". */
    public String a() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The download url: succeeds with the file's Uri when the file exists, fails otherwise. */
    public e<Uri> b() {
        File file = new File(root, path);
        if (file.isFile()) return new e<>(Uri.fromFile(file.getAbsoluteFile()), null);
        return new e<>(null, new FileNotFoundException("No object at " + path));
    }
}
