package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Objects;

/**
 * Base of the communications sent to a customer, with the customer's status for it. Subclasses
 * write their own fields after these and read them back after calling the Parcel constructor.
 */
public abstract class Communication implements Parcelable {

    public String id;

    public ReferenceTerm<CustomerCommunicationStatusTypeCode> status;

    public Communication() {
    }

    public Communication(String id, CustomerCommunicationStatusTypeCode status) {
        this.id = id;
        this.status = new ReferenceTerm<>(status);
    }

    /**
     * Reads in the order writeToParcel writes: id, then status.
     */
    protected Communication(Parcel in) {
        this.id = in.readString();
        this.status = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    /**
     * A communication without an id cannot be shown or answered.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.status, flags);
    }

    /**
     * Compares exact classes, so subclasses can call it from their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Communication that = (Communication) o;
        return Objects.equals(id, that.id) && Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }
}
