// Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential from a Google id token.
package com.google.firebase.auth;

public class p {
    public static a_2 a(String idToken, String accessToken) {
        return new a_2("google.com", idToken);
    }
}
