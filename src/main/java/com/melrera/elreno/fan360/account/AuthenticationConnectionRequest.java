package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;

/**
 * Sign-in or account link through a social provider. secret is only sent for providers that
 * pair the token with a secret (Twitter).
 */
public class AuthenticationConnectionRequest {

    public String token;

    public String secret;

    public ReferenceTerm<AccountConnectionTokenProviderTypeCode> tokenProvider;

    public AuthenticationConnectionRequest() {
    }
}
