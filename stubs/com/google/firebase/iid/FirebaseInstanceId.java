// Stand-in for Firebase's FirebaseInstanceId: a token made once per process, with no network.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    /** getToken */
    public String c() {
        return token;
    }
}
