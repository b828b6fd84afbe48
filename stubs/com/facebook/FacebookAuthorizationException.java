package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in error.
 */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
