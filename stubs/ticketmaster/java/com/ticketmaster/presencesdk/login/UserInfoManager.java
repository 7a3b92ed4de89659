// Stand-in for the Ticketmaster Presence SDK, which no package registry serves. Written only from what the app
// calls (elreno.module.tm.PresenceSdkHostActivity, TicketmasterEventsActivity, elreno.util.TicketmasterUtil); it
// talks to no server and its sign-in is a button.
package com.ticketmaster.presencesdk.login;

/**
 * Holds what the SDK knows of the signed-in member.
 */
public class UserInfoManager {

    public static class MemberInfo {

        private final boolean mDoNotSellFlag;

        public MemberInfo(boolean doNotSellFlag) {
            mDoNotSellFlag = doNotSellFlag;
        }

        /**
         * True when the member asked that their data not be sold.
         */
        public boolean doNotSellFlag() {
            return mDoNotSellFlag;
        }
    }
}
