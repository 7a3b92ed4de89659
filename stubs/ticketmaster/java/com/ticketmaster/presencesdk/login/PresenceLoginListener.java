// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk.login;

/**
 * Sign-in events of the SDK screen started with PresenceSDK.start, told on the main thread.
 */
public interface PresenceLoginListener {

    void onLoginSuccessful(TMLoginApi.BackendName backendName, String jsonData);

    void onCacheCleared();

    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);

    void onLogoutFailed(TMLoginApi.BackendName backendName, String jsonError);

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLoginFailed(TMLoginApi.BackendName backendName, String jsonError);

    void onLogoutAllSuccessful();

    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String bearerToken);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);

    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo);
}
