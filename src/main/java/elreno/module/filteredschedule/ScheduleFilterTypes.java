package elreno.module.filteredschedule;

/**
 * What a schedule filter narrows on; sent by name as the filterType query parameter. ALL sends no
 * filter; TEAM keeps the games of the team whose id is filterBy.
 */
public enum ScheduleFilterTypes {
    ALL,
    TEAM
}
