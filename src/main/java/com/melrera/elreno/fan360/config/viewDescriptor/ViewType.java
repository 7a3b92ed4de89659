package com.melrera.elreno.fan360.config.viewDescriptor;

/**
 * Kind of a described view. The constant name is the JSON "type" of a descriptor and picks the
 * descriptor class when a list of ViewDescriptors is read. The ordinal is used as a RecyclerView
 * view type at run time only.
 */
public enum ViewType{
    IMAGE_WIDGET,
    BUTTON_BAR,
    BUTTON_LIST,
    SIMPLE_DATA_ROW,
    SIGN_IN_REMINDER,
    MY_TEAMS,
    CHECK_IN_STATS,
    SKIDATA_LOYALTY,
    LOYALTY_CARD,
    INFO_COMM_ROW,
    POLL_COMM_ROW,
    SURVEY_COMM_ROW,
    BANNER_COMM_ROW,
    STAT_EVENT_CARD,
    NONSTAT_EVENT_CARD,
    VERSUS,
    SOCCER_BOX_SCORE,
    FOLLOW_ERROR,
    EPISODE,
    RADIO,
    FEATURED_SHOWS,
    ACTIONABLE_SCOREBOARD
}
