// Stand-in for AdMob's AdSize: the slot height in dp (the slot's width follows its card).
package com.google.android.gms.ads;

public class d_2 {
    final int height;

    public d_2(int width, int height) {
        this.height = height;
    }
}
