/*
 * Holds one event as public fields: localized-style name and description maps, dates, typed
 * aliases, assets and attributes, groups, participants and flags. The lookup helpers scan those
 * lists and return the first entry whose type key matches, and the stat-event and ticket helpers
 * build on the alias lookup. writeToParcel and the Parcel constructor carry every field across
 * Android parcels. They must handle exactly the same fields in the same order with the same
 * encodings, or every later value is misread. equals and hashCode compare all fields by value.
 */
package com.melrera.elreno.fan360.events;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.fan360.alias.BaseAlias;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Attribute;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.AttributeTypeCode;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Event implements Parcelable {

    /**
     * Starts as an empty list rather than null, so writeToParcel works on a fresh Event and the
     * Parcel constructor has a list to read into.
     */
    public List<Alias> aliases = new ArrayList<>();

    public List<Asset> assets = new ArrayList<>();

    public List<Attribute> attributes = new ArrayList<>();

    /**
     * Each String-to-String map here is carried through parcels as a Bundle of string entries.
     */
    public Map<String, String> description = new HashMap<>();

    public Date endDateTime;

    public List<EventGroup> eventGroups = new ArrayList<>();

    public List<EventParticipant> eventParticipants = new ArrayList<>();

    public boolean featured = false;

    /**
     * Defaults to an empty string, not null; venueId does the same.
     */
    public String id = "";

    public Map<String, String> primaryName = new HashMap<>();

    public Map<String, String> secondaryName = new HashMap<>();

    public Map<String, String> shortName = new HashMap<>();

    /**
     * startDate and startDateTime may each be null; getStart prefers startDateTime.
     */
    public Date startDate;

    public Date startDateTime;

    public ReferenceTerm<EventSubTypeCode> subType;

    public ReferenceTerm<EventTypeCode> type;

    public String venueId = "";

    public boolean ticketable;

    public StatEvent statEvent;

    public Date displayEndTime;

    /**
     * Should only be true if the event spans multiple days.
     */
    public boolean multiDay = false;

    public boolean hasSchedule = false;

    public Event() {
    }

    /**
     * Does a linear scan and returns the first asset whose type key is PRIMARY_IMAGE, or null when
     * the list is null, empty or has no match. With two primary images only the earlier one is
     * returned.
     */
    public Asset getPrimaryAsset() {
        Asset asset = null;
        if (assets != null && !assets.isEmpty()) {
            for (Asset a : assets) {
                if (a.type.key == AssetTypeCode.PRIMARY_IMAGE) {
                    asset = a;
                    break;
                }
            }
        }
        return asset;
    }

    /**
     * Uses the same first-match scan over aliases; enum keys compare by identity with ==.
     */
    public Alias getAliasByType(AliasTypeCode key) {
        Alias alias = null;
        if (aliases != null && !aliases.isEmpty()) {
            for (Alias a : aliases) {
                if (a.type.key == key) {
                    alias = a;
                    break;
                }
            }
        }
        return alias;
    }

    public Attribute getAttributeByType(AttributeTypeCode code) {
        Attribute attribute = null;
        if (attributes != null && !attributes.isEmpty()) {
            for (Attribute a : attributes) {
                if (a.type.key == code) {
                    attribute = a;
                    break;
                }
            }
        }
        return attribute;
    }

    /**
     * Returns the value of the first STAT_EVENT_ID alias, or an empty string when there is no such
     * alias, so a missing alias never yields null here.
     */
    public String getStatEventId() {
        BaseAlias alias = getAliasByType(AliasTypeCode.STAT_EVENT_ID);
        return alias == null ? "" : alias.value;
    }

    public boolean hasStatEventAlias() {
        return getAliasByType(AliasTypeCode.STAT_EVENT_ID) != null;
    }

    public Alias getTicketAlias() {
        return getAliasByType(AliasTypeCode.TICKETING_URL);
    }

    public boolean hasTicketAlias() {
        return getTicketAlias() != null;
    }

    /**
     * Falls back from startDateTime to startDate, and is null only when both are unset. For
     * example, startDateTime null with startDate set returns startDate.
     */
    public Date getStart() {
        return startDateTime != null ? startDateTime : startDate != null ? startDate : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is the wire format. The Parcel constructor reads the same fields in this
        // exact order, so adding or moving a field needs the same change in both.
        dest.writeTypedList(aliases);
        dest.writeTypedList(assets);
        dest.writeTypedList(attributes);

        // Maps are copied into a Bundle of string entries before writing, so the map must be
        // non-null here.
        final Bundle descBundle = new Bundle();
        for (String key : description.keySet()) {
            descBundle.putString(key, description.get(key));
        }

        dest.writeBundle(descBundle);

        // Nullable dates use a presence flag: null writes only 0, otherwise 1 followed by epoch
        // milliseconds; for example, a date at 1000 ms writes 1 then 1000L. startDate,
        // startDateTime and displayEndTime use the same scheme.
        dest.writeInt(this.endDateTime == null ? 0 : 1);
        if (this.endDateTime != null) {
            dest.writeLong(this.endDateTime.getTime());
        }

        dest.writeTypedList(eventGroups);
        dest.writeTypedList(eventParticipants);
        // Booleans go out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeString(id);

        final Bundle primaryBundle = new Bundle();
        for (String key : primaryName.keySet()) {
            primaryBundle.putString(key, primaryName.get(key));
        }

        dest.writeBundle(primaryBundle);

        final Bundle secondaryBundle = new Bundle();
        for (String key : secondaryName.keySet()) {
            secondaryBundle.putString(key, secondaryName.get(key));
        }

        dest.writeBundle(secondaryBundle);

        final Bundle shortBundle = new Bundle();
        for (String key : shortName.keySet()) {
            shortBundle.putString(key, shortName.get(key));
        }

        dest.writeBundle(shortBundle);

        dest.writeInt(this.startDate == null ? 0 : 1);
        if (this.startDate != null) {
            dest.writeLong(this.startDate.getTime());
        }

        dest.writeInt(this.startDateTime == null ? 0 : 1);
        if (this.startDateTime != null) {
            dest.writeLong(this.startDateTime.getTime());
        }

        // writeParcelable records the object's class, or a null marker, so the reader can rebuild
        // it.
        dest.writeParcelable(subType, flags);
        dest.writeParcelable(type, flags);
        dest.writeString(venueId);
        dest.writeByte((byte) (ticketable ? 1 : 0));
        dest.writeParcelable(statEvent, flags);

        dest.writeInt(this.displayEndTime == null ? 0 : 1);
        if (this.displayEndTime != null) {
            dest.writeLong(this.displayEndTime.getTime());
        }

        dest.writeByte((byte) (multiDay ? 1 : 0));
        dest.writeByte((byte) (hasSchedule ? 1 : 0));
    }

    /**
     * Rebuilds an Event from a parcel written by writeToParcel; each read below must mirror the
     * write at the same position.
     */
    public Event(Parcel in) {

        // readTypedList appends to the existing lists, which the field initializers have created
        // before this constructor body runs.
        in.readTypedList(aliases, Alias.CREATOR);
        in.readTypedList(assets, Asset.CREATOR);
        in.readTypedList(attributes, Attribute.CREATOR);

        final Bundle descBundle = in.readBundle();
        for (String key : descBundle.keySet()) {
            description.put(key, descBundle.getString(key));
        }

        // A flag of 0 means no long follows, and the date stays null.
        if (in.readInt() > 0) {
            this.endDateTime = new Date(in.readLong());
        }

        in.readTypedList(eventGroups, EventGroup.CREATOR);
        in.readTypedList(eventParticipants, EventParticipant.CREATOR);

        this.featured = in.readByte() != 0;
        this.id = in.readString();

        final Bundle primaryBundle = in.readBundle();
        for (String key : primaryBundle.keySet()) {
            primaryName.put(key, primaryBundle.getString(key));
        }

        final Bundle secondaryBundle = in.readBundle();
        for (String key : secondaryBundle.keySet()) {
            secondaryName.put(key, secondaryBundle.getString(key));
        }

        final Bundle shortBundle = in.readBundle();
        for (String key : shortBundle.keySet()) {
            shortName.put(key, shortBundle.getString(key));
        }

        if (in.readInt() > 0) {
            this.startDate = new Date(in.readLong());
        }
        if (in.readInt() > 0) {
            this.startDateTime = new Date(in.readLong());
        }

        // subType and type are both resolved with ReferenceTerm's class loader.
        this.subType = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.venueId = in.readString();
        this.ticketable = in.readByte() != 0;
        this.statEvent = in.readParcelable(StatEvent.class.getClassLoader());

        if (in.readInt() > 0) {
            this.displayEndTime = new Date(in.readLong());
        }

        this.multiDay = in.readByte() != 0;
        this.hasSchedule = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Events, including those inside typed lists.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Combines every field with the usual 31 multiplier, counting null as 0 and each boolean as 1
     * or 0. It covers the same fields as equals, so equal Events share a hash.
     */
    @Override
    public int hashCode() {
        int result = aliases != null ? aliases.hashCode() : 0;
        result = 31 * result + (assets != null ? assets.hashCode() : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (endDateTime != null ? endDateTime.hashCode() : 0);
        result = 31 * result + (eventGroups != null ? eventGroups.hashCode() : 0);
        result = 31 * result + (eventParticipants != null ? eventParticipants.hashCode() : 0);
        result = 31 * result + (featured ? 1 : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (primaryName != null ? primaryName.hashCode() : 0);
        result = 31 * result + (secondaryName != null ? secondaryName.hashCode() : 0);
        result = 31 * result + (shortName != null ? shortName.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (startDateTime != null ? startDateTime.hashCode() : 0);
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (venueId != null ? venueId.hashCode() : 0);
        result = 31 * result + (ticketable ? 1 : 0);
        result = 31 * result + (statEvent != null ? statEvent.hashCode() : 0);
        result = 31 * result + (displayEndTime != null ? displayEndTime.hashCode() : 0);
        result = 31 * result + (multiDay ? 1 : 0);
        result = 31 * result + (hasSchedule ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means an instance of a subclass is never equal to a plain
        // Event.
        if (o == null || Event.class != o.getClass()) return false;

        Event event = (Event) o;

        // Primitive flags are compared first as cheap checks; the rest use Objects.equals, where
        // two nulls count as equal.
        if (featured != event.featured) return false;
        if (ticketable != event.ticketable) return false;
        if (multiDay != event.multiDay) return false;
        if (hasSchedule != event.hasSchedule) return false;
        if (!Objects.equals(aliases, event.aliases)) return false;
        if (!Objects.equals(assets, event.assets)) return false;
        if (!Objects.equals(attributes, event.attributes)) return false;
        if (!Objects.equals(description, event.description)) return false;
        if (!Objects.equals(endDateTime, event.endDateTime)) return false;
        if (!Objects.equals(eventGroups, event.eventGroups)) return false;
        if (!Objects.equals(eventParticipants, event.eventParticipants)) return false;
        if (!Objects.equals(id, event.id)) return false;
        if (!Objects.equals(primaryName, event.primaryName)) return false;
        if (!Objects.equals(secondaryName, event.secondaryName)) return false;
        if (!Objects.equals(shortName, event.shortName)) return false;
        if (!Objects.equals(startDate, event.startDate)) return false;
        if (!Objects.equals(startDateTime, event.startDateTime)) return false;
        if (!Objects.equals(subType, event.subType)) return false;
        if (!Objects.equals(type, event.type)) return false;
        if (!Objects.equals(venueId, event.venueId)) return false;
        if (!Objects.equals(statEvent, event.statEvent)) return false;
        return Objects.equals(displayEndTime, event.displayEndTime);

    }
}
