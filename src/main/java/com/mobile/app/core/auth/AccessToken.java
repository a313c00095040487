package com.mobile.app.core.auth;

/**
 * The Bearer token the backend issues at login.
 */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
