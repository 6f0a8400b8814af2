// Stand-in for Firebase Auth's AuthCredential: a provider id and the token the stand-in sign-in
// results give ("email\nname").
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
