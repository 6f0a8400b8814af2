package es.zalmedex.wallpaper.Helper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseAuthHelper {

    public static FirebaseUser currentUser;
    private static FirebaseAuth auth;

    public static FirebaseAuth getAuth() {
        if (auth == null) {
            auth = FirebaseAuth.getInstance();
        }
        return auth;
    }

    /**
     * Caches the first non-null result of auth.getCurrentUser(). A null result is fetched again on the next
     * call. The cache is never cleared here.
     */
    public static FirebaseUser getCurrentUser() {
        if (currentUser == null) {

            if (auth == null) {
                getAuth();
            }
            currentUser = auth.getCurrentUser();
        }
        return currentUser;
    }
}
