// Stand-in for Firebase Auth's FacebookAuthProvider: makes a credential from a Facebook access token.
package com.google.firebase.auth;

public class d_2 {
    public static a_2 a(String accessToken) {
        return new a_2("facebook.com", accessToken);
    }
}
