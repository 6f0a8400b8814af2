// Stand-in for Play services' Auth entry point: the sign-in api key (e) and the sign-in api (h).
// No network: the sign-in intent carries the identity of the run, from the system properties
// signin.name and signin.email; without them the sign-in fails like a cancelled one.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.e_2;

public class a_2 {
    public static final String e = "auth.GOOGLE_SIGN_IN";

    public static class h {
        /** getSignInIntent: its result data is the intent itself. */
        public static Intent a(e_2 client) {
            return new Intent("stub.signin.GOOGLE")
                    .putExtra("name", System.getProperty("signin.name"))
                    .putExtra("email", System.getProperty("signin.email"));
        }

        /** getSignInResultFromIntent */
        public static b_2 a(Intent data) {
            return new b_2(data);
        }
    }
}
