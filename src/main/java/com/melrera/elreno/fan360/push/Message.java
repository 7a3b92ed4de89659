package com.melrera.elreno.fan360.push;

import com.melrera.elreno.fan360.common.ReferenceTerm;

/**
 * A push message fetched from the URL a push carries. The key of messageType is the name of a
 * MessageTypeCode.
 */
public class Message {

    public String message;

    public ReferenceTerm<String> messageType;

    public Message() {
    }
}
