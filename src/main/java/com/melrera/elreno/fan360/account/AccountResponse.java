package com.melrera.elreno.fan360.account;

/**
 * Reply to a sign-up: the new account's id and its session token.
 */
public class AccountResponse {

    public String id;

    public String sessionToken;

    public AccountResponse() {
    }
}
