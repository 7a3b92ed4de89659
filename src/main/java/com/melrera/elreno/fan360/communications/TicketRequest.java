package com.melrera.elreno.fan360.communications;

/**
 * Request for tickets, either to one event (eventId) or to a season (eventGroupId).
 */
public class TicketRequest {

    public String eventId;

    public String eventGroupId;

    public TicketRequest() {
    }
}
