// Stand-in for AdMob's AdListener: a() loaded, a(int) failed to load.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
