// Stand-in for Google Sign-In's GoogleSignInResult: read from the sign-in intent, which carries
// the name and email of the run (none means a cancelled sign-in).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Intent data) {
        String name = data == null ? null : data.getStringExtra("name");
        String email = data == null ? null : data.getStringExtra("email");
        account = name != null && email != null ? new GoogleSignInAccount(name, email) : null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public boolean isSuccess() {
        return account != null;
    }
}
