// Stand-in for Play services' Auth entry point: the sign-in api key (GOOGLE_SIGN_IN_API) and the
// sign-in api (GoogleSignInApi). No network: the sign-in intent carries the identity of the run,
// from the system properties signin.name and signin.email; without them the sign-in fails like a
// cancelled one.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    /**
     * A plain string here, while Play services' GOOGLE_SIGN_IN_API is an Api object passed to
     * addApi.
     */
    public static final String GOOGLE_SIGN_IN_API = "auth.GOOGLE_SIGN_IN";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        /** Its result data is the intent itself. */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("stub.signin.GOOGLE")
                    .putExtra("name", System.getProperty("signin.name"))
                    .putExtra("email", System.getProperty("signin.email"));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(data);
        }
    };
}
