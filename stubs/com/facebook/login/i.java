// Stand-in for the Facebook SDK's LoginManager: registers the login callback.
package com.facebook.login;

import com.facebook.f_2;

public class i {
    private static final i instance = new i();

    public static i a() {
        return instance;
    }

    /** registerCallback */
    public void a(f_2 callbackManager, com.facebook.i<k> callback) {
        callbackManager.register(callback);
    }
}
