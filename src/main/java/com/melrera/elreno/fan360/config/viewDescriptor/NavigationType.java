package com.melrera.elreno.fan360.config.viewDescriptor;

/**
 * How a navigation target is opened. INTERNAL_URL is an in-app deep link, EXTERNAL_URL a web
 * address opened outside the app, PLAY_EPISODE a radio episode link, and APP_DRIVEN means the app
 * performs the action itself (for example adding events to the calendar). Parcelled by ordinal.
 */
public enum NavigationType{
    INTERNAL_URL,
    EXTERNAL_URL,
    APP_DRIVEN,
    PLAY_EPISODE
}
