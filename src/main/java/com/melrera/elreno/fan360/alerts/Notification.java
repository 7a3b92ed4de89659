package com.melrera.elreno.fan360.alerts;

import java.util.Date;

/**
 * An entry of the customer's notification list. alert marks a new notification to highlight; it
 * is cleared for entries served from the cache.
 */
public class Notification {

    public String id;

    public String message;

    public Date createdDateTime;

    public boolean alert;

    public Notification() {
    }
}
