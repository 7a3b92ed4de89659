package com.melrera.elreno.fan360.config.viewDescriptor;

/**
 * Kind of a metadata entry. getDeepLinkArgName is the name the value travels under in deep links,
 * intent extras, fragment arguments and query parameters. toString stays the constant name, which
 * some screens use as a bundle key.
 */
public enum DescriptorMetadataType{
    LINK_PREVIEW("linkPreview"),
    TEAM_COLOR("teamColor"),
    ORG_ID("orgId"),
    CONFERENCE_ID("conferenceId"),
    DIVISION_ID("divisionId"),
    LEAGUE_ID("leagueId"),
    GENDER("gender"),
    TEAM_LEVEL("teamLevel"),
    FAVORITES_ENABLED("favoritesEnabled"),
    FEATURED_MODE("featuredMode"),
    EVENT_ID("eventId"),
    EVENT_PRIMARY_NAME("eventPrimaryName"),
    VENUE_ID("venueId"),
    STAT_EVENT_ID("statEventId"),
    TEAM_ID("teamId"),
    EXTERNAL_URL("url"),
    REQUEST_HEADER("requestHeader"),
    USER_AGENT("userAgent"),
    SPLASH_TITLE("splashTitle"),
    SPLASH_DESCRIPTION("splashDescription"),
    SPLASH_HEADER_IMAGE("splashHeaderImage"),
    SPLASH_BUTTON_TEXT_1("splashButtonText1"),
    SPLASH_BUTTON_DEEPLINK_1("splashButtonDeeplink1"),
    SPLASH_BUTTON_TEXT_2("splashButtonText2"),
    SPLASH_BUTTON_DEEPLINK_2("splashButtonDeeplink2");

    private final String mDeepLinkArgName;

    DescriptorMetadataType(String deepLinkArgName) {
        mDeepLinkArgName = deepLinkArgName;
    }

    public String getDeepLinkArgName() {
        return mDeepLinkArgName;
    }
}
