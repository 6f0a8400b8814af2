// Stand-in for AdMob's AdSize: the slot height in dp (the slot's width follows its card).
package com.google.android.gms.ads;

public class AdSize {
    final int height;

    /**
     * The width is dropped here, unlike AdMob's AdSize, which keeps it.
     */
    public AdSize(int width, int height) {
        this.height = height;
    }
}
