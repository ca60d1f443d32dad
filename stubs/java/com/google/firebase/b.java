// Stand-in for the cloud services app object that the sign-in service belongs to.
package com.google.firebase;

public final class b {
}
