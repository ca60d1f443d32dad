// Stand-in for the image loading library: the callback told once a picture is in its view.
package com.a.a;

public interface e {
    void a();
}
