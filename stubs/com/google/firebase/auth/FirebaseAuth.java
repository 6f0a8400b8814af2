// Stand-in for Firebase Auth's FirebaseAuth: signs in from a credential without network and keeps
// the current user in memory. Signed out by default.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** null when signed out */
    public FirebaseUser getCurrentUser() {
        return user;
    }

    /** The token is "email\nname". */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        int cut = credential.token == null ? -1 : credential.token.indexOf('\n');
        if (cut <= 0) {
            return new Task<Object>(new IllegalArgumentException("Invalid credential"));
        }
        user = new FirebaseUser(credential.provider, credential.token.substring(cut + 1), credential.token.substring(0, cut));
        return new Task<Object>(null);
    }
}
