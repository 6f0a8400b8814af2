// Stand-in for the Facebook SDK's FacebookException. The stand-in login never fails, so none is made.
package com.facebook;

public class FacebookException extends RuntimeException {
}
