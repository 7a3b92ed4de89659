/*
 * Formats game data for display: clock text, period labels, win-loss records, player names,
 * numbers and team abbreviations. It also orders participants or picks one by client id or by
 * home/visitor metadata. The two public methods that take GameStats and StatEvent first treat a
 * current event that still reads pre-game as in progress in its first period. They then pass the
 * adjusted status and period to private per-sport formatters. Labels come from string resources
 * through LocalizedStringUtil. A DecimalFormat built on first use is kept in a static field for
 * formatDoubleToSingleDecimal.
 */
package elreno.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.melrera.fan360.EventPeriod;
import com.melrera.fan360.EventStatus;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Participant;
import com.melrera.fan360.ParticipantMetadata;
import com.melrera.fan360.ParticipantMetadataType;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPosition;
import com.melrera.fan360.SportType;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.elreno.core.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import elreno.domain.TeamType;

public final class StatsUtil {

    /**
     * Stays null until formatDoubleToSingleDecimal first runs and calls initializeFormat; after
     * that the same instance is reused.
     */
    private static DecimalFormat mDoubleFormat = null;

    private StatsUtil() {
    }

    /**
     * Picks a clock formatter by sport, treating a null sport as soccer. Both basketball types
     * share one formatter, and any other sport yields an empty string. Example: sport null, status
     * IN_GAME, 37 minutes gives "37'". Seconds are passed on only to the basketball formatter.
     */
    public static String getFormattedCurrentTimeString(final Context context, final int elapsedMinutes, final int elapsedSeconds, final EventStatus status, final EventPeriod period, final Date eventTime, final SportType sport) {
        String result;
        final SportType src = (sport == null) ? SportType.SOCCER : sport;
        switch (src) {
            case SOCCER:
                result = getFormatterSoccerTimeString(context, elapsedMinutes, status, period, eventTime);
                break;
            case MENS_COLLEGE_BASKETBALL:
            case BASKETBALL:
                result = getFormattedBasketballTimeString(context, elapsedMinutes, elapsedSeconds, status, period, eventTime);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Named statuses map to fixed text: the start time before the game, and localized labels for
     * end of period, half time and final. Any other status, or a null status, falls through to a
     * minutes:seconds clock. For example, 5 minutes 7 seconds gives "5:07" and 12 minutes 30
     * seconds gives "12:30".
     */
    private static String getFormattedBasketballTimeString(final Context context, final int elapsedMinutes, final int elapsedSeconds, final EventStatus status, final EventPeriod period, final Date eventTime) {
        if (status != null) {
            switch (status) {
                case PRE_GAME:
                case GAME_DAY:
                    return DateFormatUtil.getTime(context, eventTime);
                case POST_PERIOD:
                    return LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_end_period);
                case HALF_TIME:
                    return LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_half_time);
                case POST_GAME:
                    // The generic OVERTIME period and each numbered OT1 to OT10 all choose the
                    // same overtime final label; any other period gets the plain final label.
                    switch (period) {
                        case OVERTIME:
                        case OT1:
                        case OT2:
                        case OT3:
                        case OT4:
                        case OT5:
                        case OT6:
                        case OT7:
                        case OT8:
                        case OT9:
                        case OT10:
                            return LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_final_time_OT);
                        default:
                            return LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_final_time);
                    }
                default:
                    break;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(elapsedMinutes);
        sb.append(':');
        // Seconds below 10 get a leading zero so the seconds part always has two digits; minutes
        // are never padded, so 0 minutes 9 seconds gives "0:09".
        if (elapsedSeconds < 10) {
            sb.append('0');
        }
        sb.append(elapsedSeconds);
        return sb.toString();
    }

    /**
     * A running game, a null status or any status not named below shows whole minutes with an
     * apostrophe, e.g. 45 gives "45'". Pre-game shows the start time, and half time and post game
     * show localized labels. Seconds play no part in soccer text.
     */
    private static String getFormatterSoccerTimeString(final Context context, final int elapsedMinutes, final EventStatus status, final EventPeriod period, final Date eventTime) {
        String result = "";
        if (status != null) {
            switch (status) {
                case PRE_GAME:
                    result = DateFormatUtil.getTime(context, eventTime);
                    break;
                case IN_GAME:
                    result = String.valueOf(elapsedMinutes) + "'";
                    break;
                case HALF_TIME:
                    result = LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_half_time);
                    break;
                case POST_GAME:
                    result = LocalizedStringUtil.getStringResourceAllCaps(context, R.string.stats_final_time);
                    break;
                default:
                    result = String.valueOf(elapsedMinutes) + "'";
                    break;
            }
        } else {
            result = String.valueOf(elapsedMinutes) + "'";
        }
        return result;
    }

    /**
     * Returns "" when stats is null. Otherwise event must be non-null, since its sport and display
     * start time are read.
     */
    public static String getFormattedCurrentTimeString(final Context context, final GameStats stats, final StatEvent event) {
        String result = "";
        if (stats != null) {
            final int elapsedMinutes = stats.elapsedMinutes;
            final int elapsedSeconds = stats.elapsedSeconds;
            EventStatus status = stats.status;
            EventPeriod period = stats.period;
            // A current event whose stats still say PRE_GAME in the PRE_GAME period is shown as
            // IN_GAME, so the clock appears instead of the start time. Its period becomes
            // FIRST_HALF for soccer or FIRST_QUARTER for basketball; other sports keep their
            // period.
            if (EventUtil.isCurrent(event) && status == EventStatus.PRE_GAME && period == EventPeriod.PRE_GAME) {
                status = EventStatus.IN_GAME;
                if (event.sport != null) {
                    switch (event.sport) {
                        case SOCCER:
                            period = EventPeriod.FIRST_HALF;
                            break;
                        case BASKETBALL:
                        case MENS_COLLEGE_BASKETBALL:
                            period = EventPeriod.FIRST_QUARTER;
                            break;
                    }
                }
            }
            // The event's display start time feeds the pre-game text, and its sport picks the
            // formatter.
            result = getFormattedCurrentTimeString(context, elapsedMinutes, elapsedSeconds, status, period, event.displayStartTime, event.sport);
        }
        return result;
    }

    /**
     * Ties are never shown here, so wins 10 and losses 4 give "10-4".
     */
    public static String getFormattedRecord(final Integer wins, final Integer losses) {
        return getFormattedRecord(wins, losses, 0, false);
    }

    /**
     * Ties are always appended, so 10, 4 and null give "10-4-0".
     */
    public static String getFormattedRecord(final Integer wins, final Integer losses, final Integer ties) {
        return getFormattedRecord(wins, losses, ties, true);
    }

    /**
     * Each null count is read as zero. The third part appears only when showTies is true, so
     * (null, 3, 2, false) gives "0-3" and (null, 3, 2, true) gives "0-3-2".
     */
    public static String getFormattedRecord(final Integer wins, final Integer losses, final Integer ties, final boolean showTies) {
        Integer realWins = wins;
        Integer realLosses = losses;
        Integer realTies = ties;
        if (realWins == null) {
            realWins = 0;
        }
        if (realLosses == null) {
            realLosses = 0;
        }
        if (realTies == null) {
            realTies = 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(realWins);
        sb.append('-');
        sb.append(realLosses);
        if (showTies) {
            sb.append('-');
            sb.append(realTies);
        }
        return sb.toString();
    }

    /**
     * True only for BASKETBALL and MENS_COLLEGE_BASKETBALL; a null sport or any other sport gives
     * false.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean showPeriod(final SportType sport) {
        boolean result = false;
        if (sport != null) {
            switch (sport) {
                case BASKETBALL:
                case MENS_COLLEGE_BASKETBALL:
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Applies the same pre-game-to-in-game promotion as the clock method, so the clock and the
     * period label agree for a current event. Unlike the clock method, it reads stats.period
     * directly, so stats must be non-null, and event must be non-null too.
     */
    public static String getFormattedPeriod(final Context context, final GameStats stats, final StatEvent event) {
        EventPeriod period = stats.period;
        EventStatus status = stats.status;
        if (EventUtil.isCurrent(event) && period == EventPeriod.PRE_GAME && status == EventStatus.PRE_GAME) {
            status = EventStatus.IN_GAME;
            if (event.sport != null) {
                switch (event.sport) {
                    case SOCCER:
                        period = EventPeriod.FIRST_HALF;
                        break;
                    case BASKETBALL:
                    case MENS_COLLEGE_BASKETBALL:
                        period = EventPeriod.FIRST_QUARTER;
                        break;
                }
            }
        }
        return getFormattedPeriod(context, status, period, event.sport);
    }

    /**
     * Only the two basketball sports produce text; every other sport returns "". Within
     * basketball, a null status, half time or post game gives "", and pre-game gives the all-caps
     * basketball event-time label. Any other status picks a short quarter or numbered overtime
     * label. A period outside those cases, such as the generic OVERTIME, leaves "".
     */
    private static String getFormattedPeriod(final Context context, final EventStatus status, final EventPeriod period, final SportType sport) {
        String sb = "";
        switch (sport) {
            case BASKETBALL:
            case MENS_COLLEGE_BASKETBALL:
                if (status != null) {
                    switch (status) {
                        case HALF_TIME:
                        case POST_GAME:
                            break;
                        case PRE_GAME:
                            switch (sport) {
                                case BASKETBALL:
                                case MENS_COLLEGE_BASKETBALL:
                                    sb = LocalizedStringUtil.getStringResourceAllCaps(context, R.string.event_time_basketball);
                                    break;
                                case SOCCER:
                                    sb = LocalizedStringUtil.getStringResourceAllCaps(context, R.string.event_time_soccer);
                                    break;
                                default:
                                    sb = LocalizedStringUtil.getStringResourceAllCaps(context, R.string.event_time_other);
                                    break;
                            }
                            break;
                        default:
                            // These labels use context.getString rather than the all-caps helper,
                            // so their case is whatever the resource defines.
                            switch (period) {
                                case FIRST_QUARTER:
                                    sb = context.getString(R.string.stats_first_quarter_short);
                                    break;
                                case SECOND_QUARTER:
                                    sb = context.getString(R.string.stats_second_quarter_short);
                                    break;
                                case THIRD_QUARTER:
                                    sb = context.getString(R.string.stats_third_quarter_short);
                                    break;
                                case FOURTH_QUARTER:
                                    sb = context.getString(R.string.stats_fourth_quarter_short);
                                    break;
                                case OT1:
                                    sb = context.getString(R.string.stats_overtime_first_short);
                                    break;
                                case OT2:
                                    sb = context.getString(R.string.stats_overtime_second_short);
                                    break;
                                case OT3:
                                    sb = context.getString(R.string.stats_overtime_third_short);
                                    break;
                                case OT4:
                                    sb = context.getString(R.string.stats_overtime_fourth_short);
                                    break;
                                case OT5:
                                    sb = context.getString(R.string.stats_overtime_fifth_short);
                                    break;
                                case OT6:
                                    sb = context.getString(R.string.stats_overtime_sixth_short);
                                    break;
                                case OT7:
                                    sb = context.getString(R.string.stats_overtime_seventh_short);
                                    break;
                                case OT8:
                                    sb = context.getString(R.string.stats_overtime_eighth_short);
                                    break;
                                case OT9:
                                    sb = context.getString(R.string.stats_overtime_ninth_short);
                                    break;
                                case OT10:
                                    sb = context.getString(R.string.stats_overtime_tenth_short);
                                    break;
                            }
                    }
                }
                break;
        }
        return sb;
    }

    /**
     * Joins first and last name with a space and skips empty parts. For example, "Ana" and "Diaz"
     * give "Ana Diaz", and a missing last name leaves the space after the first name. A null
     * player gives "".
     */
    public static String getFormattedName(final Player player) {
        String result = "";
        if (player != null) {
            final StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(player.firstName)) {
                sb.append(player.firstName);
                sb.append(' ');
            }
            if (!TextUtils.isEmpty(player.lastName)) {
                sb.append(player.lastName);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Shortens the first name to its initial plus ". ", so "Ana" and "Diaz" give "A. Diaz"; with
     * no first name only "Diaz" remains. A null player gives "".
     */
    public static String getFormattedShortName(final Player player) {
        String result = "";
        if (player != null) {
            final StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(player.firstName)) {
                sb.append(player.firstName.charAt(0));
                sb.append('.');
                sb.append(' ');
            }
            if (!TextUtils.isEmpty(player.lastName)) {
                sb.append(player.lastName);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Localizes the name of the first element the positions collection's iterator yields, so which
     * position counts as the default depends on that collection's order. A null player, or null or
     * empty positions, gives "".
     */
    public static String getDefaultPosition(final Context context, final Player player) {
        String result = "";
        if (player != null && player.positions != null && !player.positions.isEmpty()) {
            result = LocalizedStringUtil.getString(context, ((PlayerPosition) player.positions.iterator().next()).name);
        }
        return result;
    }

    /**
     * Null counts as 0. Values with no fractional part print with no decimals. Others go through
     * the one-decimal format, so 3.14159 gives "3.1", and 9.96 rounds up to "10.0" because only
     * the fraction test decides the branch.
     */
    public static String formatDoubleToSingleDecimal(Double d) {
        if (null == StatsUtil.mDoubleFormat) {
            initializeFormat();
        }
        if (d == null) {
            d = 0.0;
        }

        // strip decimals if zero
        if (d != 100.0 && d - Math.floor(d) != 0.0) {
            // Uses the lazily built format, which follows the default locale's separators and
            // grouping; for example, 1234.5 gives "1,234.5" in a US locale.
            return StatsUtil.mDoubleFormat.format(d);
        } else {
            // Math.round returns a long, so whole values such as 12.0 or 100.0 print as "12" and
            // "100".
            return String.valueOf(Math.round(d));
        }
    }

    /**
     * A null value prints as "0", the same as a zero count.
     */
    public static String formatIntegerObject(Integer integer) {
        if (integer == null) {
            integer = 0;
        }
        return String.valueOf(integer);
    }

    /**
     * Fixes the output at exactly one fraction digit and at least one integer digit, so 0.5 prints
     * as "0.5" rather than ".5".
     */
    private static void initializeFormat() {
        StatsUtil.mDoubleFormat = new DecimalFormat();
        StatsUtil.mDoubleFormat.setMinimumFractionDigits(1);
        StatsUtil.mDoubleFormat.setMinimumIntegerDigits(1);
        StatsUtil.mDoubleFormat.setMaximumFractionDigits(1);
    }

    /**
     * Falls back to the localized short name when the abbreviation localizes to an empty string; a
     * null team gives "".
     */
    public static String getTeamAbbreviation(final Context context, final Team team) {
        String result = "";
        if (team != null) {
            result = LocalizedStringUtil.getString(context, team.abbreviation);
            if (TextUtils.isEmpty(result)) {
                result = LocalizedStringUtil.getString(context, team.shortName);
            }
        }
        return result;
    }

    /**
     * Starts from the "vs" label. It puts the client participant, or failing that the home
     * participant, first by calling orderParticipants on a copy. It switches to the "at" label
     * when that first participant's first OTHER metadata with a non-empty value names VISITOR.
     */
    public static String getVsAtText(final Context context, final Collection<Participant> participants, final String clientDetailId) {
        boolean away = false;
        String result = LocalizedStringUtil.getStringResource(context, R.string.card_event_vs);
        if (participants != null && !participants.isEmpty()) {
            // Copies into a new list because orderParticipants moves elements within the list it
            // is given.
            final List<Participant> list = new ArrayList<>();
            list.addAll(participants);
            final Participant participant = StatsUtil.orderParticipants(list, clientDetailId).iterator().next();
            if (participant != null && participant.metadata != null) {
                for (final ParticipantMetadata metadata : participant.metadata) {
                    if (metadata.dataType != null && metadata.dataType == ParticipantMetadataType.OTHER
                            && !TextUtils.isEmpty(metadata.dataValue)) {
                        // TeamType.valueOf throws IllegalArgumentException for a value that is not
                        // a TeamType constant name. Only the first qualifying entry is read,
                        // because of the break.
                        away = TeamType.valueOf(metadata.dataValue) == TeamType.VISITOR;
                        break;
                    }
                }
                if (away) {
                    result = LocalizedStringUtil.getStringResource(context, R.string.card_event_at);
                }
            }
        }
        return result;
    }

    /**
     * Reorders the given list in place and returns that same list; a new empty list is returned
     * only for null or empty input. With a non-empty client id, the first participant whose
     * detailId matches moves to index 0 and the method returns. Otherwise a participant tagged
     * HOME in OTHER metadata moves to the front. Example: [A(visitor), B(home)] with no client id
     * becomes [B, A]. The list must be modifiable.
     */
    public static List<Participant> orderParticipants(final List<Participant> participants, final String clientDetailId) {
        List<Participant> result = new ArrayList<>();
        if (participants != null && !participants.isEmpty()) {
            final boolean useLocal = TextUtils.isEmpty(clientDetailId);
            // From here, result aliases the caller's list, so every remove and add below changes
            // the caller's data.
            result = participants;

            if (!useLocal) {
                Participant clientParticipant = null;
                for (final Participant part : result) {
                    if (part.detailId != null && part.detailId.equals(clientDetailId)) {
                        clientParticipant = part;
                        break;
                    }
                }
                if (clientParticipant != null) {
                    result.remove(clientParticipant);
                    result.add(0, clientParticipant);
                    return result;
                }
            }

            Participant home = null;
            // Only the inner loop breaks on a match, so if several participants are tagged HOME,
            // the last one found is the one moved.
            for (final Participant p : result) {
                if (p.metadata != null && !p.metadata.isEmpty()) {
                    for (final ParticipantMetadata m : p.metadata) {
                        if (m.dataType != null && m.dataType == ParticipantMetadataType.OTHER && !TextUtils.isEmpty(m.dataValue)
                                && m.dataValue.equals(TeamType.HOME.toString())) {
                            home = p;
                            break;
                        }
                    }
                }
            }
            if (home != null) {
                result.remove(home);
                result.add(0, home);
            }
        }
        return result;
    }

    /**
     * Sorts by number ascending. Players with a null number go after numbered ones, and two null
     * numbers compare equal. Example: numbers 23, null, 7 sort to 7, 23, null.
     */
    private static Comparator<Player> mPlayerSorter = (lhs, rhs) -> {
        Integer number1 = lhs.number;
        Integer number2 = rhs.number;
        return (number1 != null && number2 != null) ? number1.compareTo(rhs.number) : ((lhs.number == null && rhs.number != null) ? 1 : ((lhs.number != null) ? -1 : 0));
    };

    /**
     * Sorts the caller's list in place and returns it; the list must be modifiable, and
     * Collections.sort keeps the relative order of players that compare equal.
     */
    public static List<Player> getSortedPlayerList(List<Player> playerList) {
        Collections.sort(playerList, StatsUtil.mPlayerSorter);
        return playerList;
    }

    /**
     * True for half time, post game, post period, in game and postponed. False for null stats, a
     * null status or any other status such as PRE_GAME.
     */
    public static boolean inGame(GameStats gameStats) {
        return gameStats != null && gameStats.status != null && (gameStats.status == EventStatus.HALF_TIME || gameStats.status == EventStatus.POST_GAME
                || gameStats.status == EventStatus.POST_PERIOD || gameStats.status == EventStatus.IN_GAME || gameStats.status == EventStatus.POSTPONED);
    }

    /**
     * First returns the first participant whose first OTHER metadata entry names the requested
     * TeamType. If no tag matches, it falls back to list position: HOME takes index 0 and VISITOR
     * takes index 1, or null when the list is too short. A null list or a null type gives null.
     */
    public static Participant getParticipantForType(List<Participant> participants, TeamType teamType) {
        Participant out = null;
        // first check for a metadata label
        if (participants != null && teamType != null) {
            for (Participant participant : participants) {
                // all participants should always have metadata but just to be sure we'll check for null
                if (participant.metadata != null) {
                    for (ParticipantMetadata metaData : participant.metadata) {
                        if (metaData.dataType == ParticipantMetadataType.OTHER) {
                            try {
                                if (teamType == TeamType.valueOf(metaData.dataValue)) {
                                    out = participant;
                                }
                                // Stops at the first OTHER entry of each participant, whether or
                                // not it matched.
                                break;
                            } catch (Exception ex) {
                                break;
                            }
                        }
                    }
                    if (out != null) {
                        break;
                    }
                }
            }
        }

        // if out is null, then fallback to which one is first/second
        if (out == null && participants != null && teamType != null) {
            // Only HOME and VISITOR have a positional fallback.
            switch (teamType) {
                case HOME:
                    out = participants.size() > 0 ? participants.get(0) : null;
                    break;
                case VISITOR:
                    out = participants.size() > 1 ? participants.get(1) : null;
                    break;
            }
        }

        return out;
    }

    /**
     * Returns the first participant whose detailId equals the client id. A null or empty list, or
     * an empty id, gives null. Calling equals on the id side lets a participant with a null
     * detailId simply not match.
     */
    public static Participant getClientParticipant(List<Participant> participants, String clientDetailId) {
        Participant out = null;
        if (participants != null && !participants.isEmpty() && !TextUtils.isEmpty(clientDetailId)) {
            for (Participant p : participants) {
                if (clientDetailId.equals(p.detailId)) {
                    out = p;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Returns the first participant whose detailId differs from the client's, which for a
     * two-participant list is the other side. It returns null when no client participant is found.
     */
    public static Participant getClientOpponentParticipant(List<Participant> participants, String clientDetailId) {
        Participant out = null;
        Participant client = getClientParticipant(participants, clientDetailId);
        if (client != null) {
            for (Participant p : participants) {
                if (!p.detailId.equals(client.detailId)) {
                    out = p;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Builds spinner items from the stats_core_context_list array resource. It uses the platform
     * simple spinner layout for the closed view and the drop-down item layout for open rows.
     */
    public static ArrayAdapter<CharSequence> generateStatsContextSwitcherAdapter(Context context) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.stats_core_context_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
