// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk.login;

/**
 * A PresenceLoginListener that does nothing, to extend for the events of interest.
 */
public class PresenceSimpleLoginListener implements PresenceLoginListener {

    @Override
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String jsonData) {
    }

    @Override
    public void onCacheCleared() {
    }

    @Override
    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) {
    }

    @Override
    public void onLogoutFailed(TMLoginApi.BackendName backendName, String jsonError) {
    }

    @Override
    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
    }

    @Override
    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
    }

    @Override
    public void onLoginFailed(TMLoginApi.BackendName backendName, String jsonError) {
    }

    @Override
    public void onLogoutAllSuccessful() {
    }

    @Override
    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
    }

    @Override
    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String bearerToken) {
    }

    @Override
    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) {
    }

    @Override
    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
    }

    @Override
    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
    }
}
