// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk.login;

/**
 * Told, on the main thread, whether the configuration given to PresenceSDK.setConfig works.
 */
public interface PresenceSdkConfigListener {

    void onPresenceSdkConfigSuccessful();

    void onPresenceSdkConfigFailed(String errorMessage);
}
