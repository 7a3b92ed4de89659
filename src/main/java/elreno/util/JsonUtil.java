/*
 * Builds one shared Moshi instance and a helper, fromJson, that returns null instead of throwing
 * on bad input. The builder registers these in order: null-safe adapters for Date and UUID, a
 * factory that picks a ViewDescriptor subclass by the "type" field, a factory that reads
 * BaseScheduleEntryDescriptor as EventDescriptor, and an enum factory. Callers either take the
 * instance from getMoshi or go through fromJson. The date adapter keeps one SimpleDateFormat and
 * guards it with synchronized methods, while the UUID adapter holds no state.
 */
package elreno.util;

import com.melrera.elreno.fan360.config.viewDescriptor.ActionableEventListDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonBarDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ButtonListDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.FeaturedShowsDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.FollowErrorDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ImageListDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.LoyaltyDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.MyTeamsDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NonStatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.PollCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.RadioDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SignInReminderDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SimpleDataRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SkiDataLoyaltyDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SoccerBoxScoreSectionDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.StatEventCardDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SurveyCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.ViewType;
import com.melrera.elreno.fan360.config.viewDescriptor.checkIn.CheckInStatsDescriptor;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import elreno.util.moshi.EnumJsonAdapterFactory;

/**
 * The app's one Moshi: Fan360 dates, UUIDs, enums that read unknown values as null,
 * ViewDescriptors whose class is picked by their "type", and schedule entries.
 */
public final class JsonUtil {

    /**
     * The same format as RetrofitFan360ServiceProvider's, e.g. "2020-03-01T19:30:00-0800".
     */
    private static final String FAN360_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Moshi tries added adapters and factories in the order they were added, before its built-in
     * ones. nullSafe() makes a JSON null read and write as null, so the wrapped adapters never see
     * null in nextString or format.
     */
    private static final Moshi MOSHI = new Moshi.Builder()
            .add(Date.class, new Fan360DateJsonAdapter().nullSafe())
            .add(UUID.class, new UuidJsonAdapter().nullSafe())
            .add(viewDescriptorAdapterFactory())
            .add(JsonUtil::scheduleEntryAdapter)
            .add(new EnumJsonAdapterFactory())
            .build();

    private JsonUtil() {
    }

    /**
     * Moshi instances are thread-safe, so every caller shares this single instance and its adapter
     * cache.
     */
    public static Moshi getMoshi() {
        return MOSHI;
    }

    /**
     * Returns null when the JSON cannot be read as the given class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Malformed text surfaces as an IOException and a type mismatch as a
            // JsonDataException, and both become null here. Any other runtime exception still
            // propagates to the caller.
            return MOSHI.adapter(clazz).fromJson(json);
        } catch (IOException | JsonDataException e) {
            return null;
        }
    }

    /**
     * Each concrete descriptor is registered under the name of its ViewType. A type the app does
     * not know reads as null, which the screens drop.
     */
    private static PolymorphicJsonAdapterFactory<ViewDescriptor> viewDescriptorAdapterFactory() {
        // The label is the ViewType constant's name, so an object whose "type" is "BUTTON_BAR"
        // decodes as ButtonBarDescriptor. Writing a descriptor puts its label back into "type".
        // BaseCommRowDescriptor is the class used for BANNER_COMM_ROW.
        return PolymorphicJsonAdapterFactory.of(ViewDescriptor.class, "type")
                .withSubtype(ImageListDescriptor.class, ViewType.IMAGE_WIDGET.name())
                .withSubtype(ButtonBarDescriptor.class, ViewType.BUTTON_BAR.name())
                .withSubtype(ButtonListDescriptor.class, ViewType.BUTTON_LIST.name())
                .withSubtype(SimpleDataRowDescriptor.class, ViewType.SIMPLE_DATA_ROW.name())
                .withSubtype(SignInReminderDescriptor.class, ViewType.SIGN_IN_REMINDER.name())
                .withSubtype(MyTeamsDescriptor.class, ViewType.MY_TEAMS.name())
                .withSubtype(CheckInStatsDescriptor.class, ViewType.CHECK_IN_STATS.name())
                .withSubtype(SkiDataLoyaltyDescriptor.class, ViewType.SKIDATA_LOYALTY.name())
                .withSubtype(LoyaltyDescriptor.class, ViewType.LOYALTY_CARD.name())
                .withSubtype(InfoCommRowDescriptor.class, ViewType.INFO_COMM_ROW.name())
                .withSubtype(PollCommRowDescriptor.class, ViewType.POLL_COMM_ROW.name())
                .withSubtype(SurveyCommRowDescriptor.class, ViewType.SURVEY_COMM_ROW.name())
                .withSubtype(BaseCommRowDescriptor.class, ViewType.BANNER_COMM_ROW.name())
                .withSubtype(StatEventCardDescriptor.class, ViewType.STAT_EVENT_CARD.name())
                .withSubtype(NonStatEventCardDescriptor.class, ViewType.NONSTAT_EVENT_CARD.name())
                .withSubtype(VersusViewDescriptor.class, ViewType.VERSUS.name())
                .withSubtype(SoccerBoxScoreSectionDescriptor.class, ViewType.SOCCER_BOX_SCORE.name())
                .withSubtype(FollowErrorDescriptor.class, ViewType.FOLLOW_ERROR.name())
                .withSubtype(EpisodeDescriptor.class, ViewType.EPISODE.name())
                .withSubtype(RadioDescriptor.class, ViewType.RADIO.name())
                .withSubtype(FeaturedShowsDescriptor.class, ViewType.FEATURED_SHOWS.name())
                .withSubtype(ActionableEventListDescriptor.class, ViewType.ACTIONABLE_SCOREBOARD.name())
                .withDefaultValue(null);
    }

    /**
     * Schedule entries are declared with their abstract base, and every entry the app shows is
     * an EventDescriptor (NewEventScheduleAdapter casts each one), so that class is read for it.
     */
    private static JsonAdapter<?> scheduleEntryAdapter(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        // Returning null tells Moshi that this factory does not handle the request, so Moshi moves
        // on to the next factory. Requests that carry qualifier annotations are left to other
        // adapters. For List<BaseScheduleEntryDescriptor> the raw type is List, so the collection
        // adapter handles the list and then asks for the element type, which lands back here.
        if (Types.getRawType(type) != BaseScheduleEntryDescriptor.class || !annotations.isEmpty()) {
            return null;
        }
        // A request for EventDescriptor itself fails the check above, so this call does not
        // recurse into this factory.
        return moshi.adapter(EventDescriptor.class);
    }

    /**
     * SimpleDateFormat is not thread-safe, and responses are parsed on several threads.
     */
    private static final class Fan360DateJsonAdapter extends JsonAdapter<Date> {
        /**
         * Moshi builds this adapter once for the shared instance, so every parse on every thread
         * uses this one format object. Locale.US keeps digits and field text independent of the
         * device's language.
         */
        private final SimpleDateFormat mFormat = new SimpleDateFormat(FAN360_DATE_FORMAT, Locale.US);

        @Override
        public synchronized Date fromJson(JsonReader reader) throws IOException {
            // nextString also accepts a JSON number and returns it as text, so a numeric value
            // fails later in parse rather than here.
            String value = reader.nextString();
            try {
                // parse(String) only needs a leading match, so trailing text is ignored:
                // "2020-03-01T19:30:00-0800xyz" still parses.
                return mFormat.parse(value);
            } catch (ParseException e) {
                // Turning the error into a JsonDataException lets fromJson catch it and return
                // null. The reader path in the message shows which field held the bad value.
                throw new JsonDataException("Not a Fan360 date: " + value + " at " + reader.getPath(), e);
            }
        }

        @Override
        public synchronized void toJson(JsonWriter writer, Date value) throws IOException {
            // No time zone is set on the format, so output uses the device's default zone with its
            // offset. The same instant can therefore be written as different text on devices in
            // different zones.
            writer.value(mFormat.format(value));
        }
    }

    private static final class UuidJsonAdapter extends JsonAdapter<UUID> {
        @Override
        public UUID fromJson(JsonReader reader) throws IOException {
            String value = reader.nextString();
            try {
                // UUID.fromString throws IllegalArgumentException for text that is not five
                // hyphen-separated hex groups, and that exception is rethrown below as a
                // JsonDataException.
                return UUID.fromString(value);
            } catch (IllegalArgumentException e) {
                throw new JsonDataException("Not a UUID: " + value + " at " + reader.getPath(), e);
            }
        }

        @Override
        public void toJson(JsonWriter writer, UUID value) throws IOException {
            // toString gives the lowercase canonical form, so an uppercase UUID read from JSON is
            // written back in lowercase.
            writer.value(value.toString());
        }
    }
}
