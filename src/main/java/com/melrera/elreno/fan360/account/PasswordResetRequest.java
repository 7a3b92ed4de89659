package com.melrera.elreno.fan360.account;

/**
 * Asks the server to send a password reset to the account with this username.
 */
public class PasswordResetRequest {

    public String username;

    public PasswordResetRequest() {
    }
}
