// Stand-in for the Facebook SDK's AccessToken: the token string.
package com.facebook;

public class a_2 {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String b() {
        return token;
    }
}
