// Stand-in for the libGDX engine: something that frees its resources.
package com.badlogic.gdx.utils;

public interface Disposable {
    void dispose();
}
