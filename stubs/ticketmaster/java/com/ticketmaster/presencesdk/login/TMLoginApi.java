// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk.login;

/**
 * Names used by the sign-in callbacks.
 */
public class TMLoginApi {

    /**
     * The account system a sign-in event is about. The stand-in has one.
     */
    public enum BackendName {
        DEFAULT
    }

    /**
     * How the user signed in. The app names none and the stand-in never reports one.
     */
    public enum LoginMethod {
    }
}
