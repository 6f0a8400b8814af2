// Stand-in for the Facebook SDK's LoginResult: the access token of the login.
package com.facebook.login;

import com.facebook.a_2;

public class k {
    private final a_2 token;

    public k(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
