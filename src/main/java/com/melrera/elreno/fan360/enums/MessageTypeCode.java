package com.melrera.elreno.fan360.enums;

/**
 * Types of push message. A silent type is handled in the background and never shows a
 * notification.
 */
public enum MessageTypeCode {
    COMMUNICATION(false),
    MOBILE_PING(true);

    private final boolean mSilentPushType;

    MessageTypeCode(boolean silentPushType) {
        mSilentPushType = silentPushType;
    }

    public boolean isSilentPushType() {
        return mSilentPushType;
    }
}
