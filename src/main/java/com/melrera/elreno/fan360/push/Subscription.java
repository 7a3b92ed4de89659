package com.melrera.elreno.fan360.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.common.ReferenceTerm;

import java.util.Objects;

/**
 * A push topic of an organization. The key of name identifies the topic and its displays are the
 * localized names shown to the user. Topics listed as available and topics the device is
 * subscribed to are matched with equals, which only looks at the organization and the topic key.
 */
public class Subscription implements Parcelable {

    public String orgId;

    public ReferenceTerm<String> name;

    public int ordinality;

    /**
     * Subscribed to on opt-in.
     */
    public boolean defaultInd;

    public Subscription() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Subscription(Parcel in) {
        this.orgId = in.readString();
        this.name = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.ordinality = in.readInt();
        this.defaultInd = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orgId);
        dest.writeParcelable(this.name, flags);
        dest.writeInt(this.ordinality);
        dest.writeByte((byte) (this.defaultInd ? 1 : 0));
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    private String getTopicKey() {
        return name != null ? name.key : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Subscription.class != o.getClass()) return false;

        Subscription that = (Subscription) o;
        return Objects.equals(orgId, that.orgId) && Objects.equals(getTopicKey(), that.getTopicKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, getTopicKey());
    }
}
