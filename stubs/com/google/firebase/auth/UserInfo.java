// Stand-in for Firebase Auth's UserInfo: one provider entry of a user.
package com.google.firebase.auth;

public class UserInfo {
    private final String uid;
    private final String provider;

    UserInfo(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    /** uid at the provider */
    public String getUid() {
        return uid;
    }

    /** provider id, e.g. "facebook.com" */
    public String getProviderId() {
        return provider;
    }
}
