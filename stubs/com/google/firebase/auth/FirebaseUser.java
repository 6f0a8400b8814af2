// Stand-in for Firebase Auth's FirebaseUser: uid, name, email and provider entries of the
// signed-in user. Stand-in users have no photo.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String name;
    private final String email;
    private final List<UserInfo> providers;

    /**
     * The uid comes from the email here, while Firebase assigns each account its own.
     */
    FirebaseUser(String provider, String name, String email) {
        // The same email gives the same uid on every run and with either provider.
        this.uid = UUID.nameUUIDFromBytes(email.getBytes()).toString();
        this.name = name;
        this.email = email;
        this.providers = Collections.singletonList(
                new UserInfo(UUID.nameUUIDFromBytes((provider + email).getBytes()).toString(), provider));
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public List<UserInfo> getProviderData() {
        return providers;
    }

    /** Token the app sends to its API: here the uid, with no token service behind it. */
    public String getAuth() {
        return uid;
    }
}
