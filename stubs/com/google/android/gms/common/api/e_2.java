// Stand-in for Play services' GoogleApiClient and its builder. Nothing connects: the stand-in
// sign-in needs no service, so no connection ever fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class e_2 {

    /** OnConnectionFailedListener */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 result);
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        /** enableAutoManage */
        public a_2 a(FragmentActivity activity, c_2 listener) {
            return this;
        }

        /** addApi */
        public a_2 a(String api, Object options) {
            return this;
        }

        /** build */
        public e_2 b() {
            return new e_2();
        }
    }
}
