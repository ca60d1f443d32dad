// Stand-in for the cloud file storage client. The stored files live in a folder of this machine: the
// system property "storage.dir", by default stubs/storage.
package com.google.firebase.a;

import java.io.File;

public final class a {
    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    /** The root of the storage. */
    public d b() {
        return new d(new File(System.getProperty("storage.dir", "stubs/storage")), "");
    }
}
