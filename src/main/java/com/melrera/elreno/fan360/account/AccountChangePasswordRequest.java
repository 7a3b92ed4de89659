/*
 * Pairs the current and new password for a password change request body; the only constructor sets
 * both.
 */
package com.melrera.elreno.fan360.account;

/**
 * Request body of a password change.
 */
public class AccountChangePasswordRequest {

    public String oldPassword;

    public String newPassword;

    public AccountChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
