package com.telmezo.data.events;

/**
 * The API refused the client's current token.
 */
public class AuthInvalidationEvent {

    public static AuthInvalidationEvent create() {
        return new AuthInvalidationEvent();
    }
}
