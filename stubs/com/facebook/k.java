// Stand-in for the Facebook SDK's FacebookException.
package com.facebook;

public class k extends RuntimeException {
    public k(String message) {
        super(message);
    }
}
