// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in intent and the result read back from
// it. Auth.GoogleSignInApi is the stand-in's one implementation.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
