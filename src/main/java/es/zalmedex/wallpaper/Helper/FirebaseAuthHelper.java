package es.zalmedex.wallpaper.Helper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.m;

public class FirebaseAuthHelper {

    public static m currentUser;
    private static FirebaseAuth auth;

    public static FirebaseAuth getAuth() {
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
        }
        return auth;
    }

    /**
     * Caches the first non-null result of auth.a(). A null result is fetched again on the next
     * call. The cache is never cleared here.
     */
    public static m getCurrentUser() {
        if (currentUser == null) {

            if (auth == null) {
                getAuth();
            }
            currentUser = auth.a();
        }
        return currentUser;
    }
}
