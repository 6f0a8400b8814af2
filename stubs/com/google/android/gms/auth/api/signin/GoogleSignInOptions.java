// Stand-in for Google Sign-In's GoogleSignInOptions and its builder. The stand-in sign-in always
// gives name, email and id token, so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public a_2 a(String serverClientId) {
            return this;
        }

        public a_2 b() {
            return this;
        }

        public a_2 c() {
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
