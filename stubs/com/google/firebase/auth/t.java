// Stand-in for Firebase Auth's UserInfo: one provider entry of a user.
package com.google.firebase.auth;

public class t {
    private final String uid;
    private final String provider;

    t(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    /** uid at the provider */
    public String a() {
        return uid;
    }

    /** provider id, e.g. "facebook.com" */
    public String b() {
        return provider;
    }
}
