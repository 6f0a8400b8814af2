// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String name;
    private final String email;

    GoogleSignInAccount(String name, String email) {
        this.name = name;
        this.email = email;
    }

    /** id token, in the stand-in form "email\nname" that the Firebase Auth stand-in reads */
    public String getIdToken() {
        return email + "\n" + name;
    }
}
