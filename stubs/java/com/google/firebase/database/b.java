// Stand-in for the realtime database client: the error a read reports when the database can't be reached.
package com.google.firebase.database;

public final class b {
}
