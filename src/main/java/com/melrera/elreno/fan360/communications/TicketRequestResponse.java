package com.melrera.elreno.fan360.communications;

/**
 * Reply to a ticket request. The app only needs to know the request succeeded, so no field of the
 * reply is read.
 */
public class TicketRequestResponse {

    public TicketRequestResponse() {
    }
}
