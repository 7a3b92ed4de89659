/*
 * Links an event id to a customer id, with an own id, and compares instances by all three strings.
 */
package com.melrera.elreno.fan360.events;

public class EventFavorite {
    public String id;

    public String eventId;

    public String customerId;

    public EventFavorite() {
    }

    /**
     * Leaves id null, so the result equals only a favorite whose id is also null.
     */
    public EventFavorite(String eventId, String customerId) {
        this.eventId = eventId;
        this.customerId = customerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EventFavorite.class != o.getClass()) return false;

        EventFavorite that = (EventFavorite) o;

        // Each field matches when both are null or both are equal strings, and the exact class
        // check keeps subclasses unequal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
        return customerId != null ? customerId.equals(that.customerId) : that.customerId == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (customerId != null ? customerId.hashCode() : 0);
        return result;
    }
}
