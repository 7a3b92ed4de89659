package com.melrera.elreno.fan360.account;

/**
 * Sign-in with a username and its password (secret).
 */
public class AuthenticationRequest {

    public String username;

    public String secret;

    public AuthenticationRequest() {
    }
}
