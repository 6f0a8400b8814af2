// Stand-in for Firebase Auth's FirebaseAuth: signs in from a credential without network and keeps
// the current user in memory. Signed out by default.
package com.google.firebase.auth;

import com.google.android.gms.c.b_2;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private m user;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** current user, null when signed out */
    public m a() {
        return user;
    }

    /** signInWithCredential: the token is "email\nname". */
    public b_2<Object> a(a_2 credential) {
        int cut = credential.token == null ? -1 : credential.token.indexOf('\n');
        if (cut <= 0) {
            return new b_2<Object>(new IllegalArgumentException("Invalid credential"));
        }
        user = new m(credential.provider, credential.token.substring(cut + 1), credential.token.substring(0, cut));
        return new b_2<Object>(null);
    }
}
