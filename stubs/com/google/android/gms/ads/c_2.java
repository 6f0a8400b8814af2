// Stand-in for AdMob's AdRequest and its builder.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
