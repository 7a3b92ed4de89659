package com.melrera.elreno.fan360.config;

/**
 * Tab kinds named by TabConfig.navigationValue. Values are looked up with valueOf and toString is
 * sent as a page type, so the constant names are the wire values.
 */
public enum TabConfigTypeCode{
    HOME,
    SCHEDULE,
    FILTERABLE_SCHEDULE,
    LOYALTY,
    GENERIC_PAGE_1,
    GENERIC_PAGE_2,
    GENERIC_PAGE_3,
    GENERIC_PAGE_4,
    ELRENO_BRAND_PAGE,
    ELRENO_EVENT_DAY,
    VENUE_PAGE,
    PROFILE,
    SEATGEEK,
    SEATGEEK_WEBVIEW,
    WEBVIEW,
    NOTIFICATIONS,
    SPLASH
}
