// Stand-in for the libGDX engine: something that frees its resources.
package com.badlogic.gdx.utils;

public interface d_2 {
    /** Dispose. */
    void c();
}
