// Stand-in for Play services' ConnectionResult: the error message of a failed connection.
package com.google.android.gms.common;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String e() {
        return message;
    }
}
