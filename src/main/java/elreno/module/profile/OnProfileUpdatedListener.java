package elreno.module.profile;

import com.melrera.elreno.fan360.account.Account;

import elreno.manager.ProfileUpdateType;

/**
 * Told by AccountManager how a profile write ended. A success carries a clone of the refreshed
 * account; a failure may carry a null type and a null throwable.
 */
public interface OnProfileUpdatedListener {
    void onProfileUpdateSucceeded(Account account);

    void onProfileUpdateFailed(ProfileUpdateType type, Throwable throwable);
}
