package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Date;
import java.util.Objects;

/**
 * A communication sent to the fan, shown as a banner (ViewType.BANNER_COMM_ROW) and the base of the
 * other communication rows. commId identifies the communication on the server, status is the
 * user's progress with it, fullDetailLink opens its detail screen, and after expirationDate it can
 * no longer be opened. needsUpdated is set by the app when the detail screen must reload it
 * instead of using this copy.
 */
public class BaseCommRowDescriptor extends ViewDescriptor{
    public String commId;
    public String imageUrl;
    public String videoUrl;
    public Date expirationDate;
    public ReferenceTerm<CustomerCommunicationStatusTypeCode> status;
    public NavigableDescriptor fullDetailLink;
    public boolean needsUpdated;

    public BaseCommRowDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return id != null && commId != null && status != null;
    }

    @Override
    public boolean hasContentChanged(ViewDescriptor other) {
        if(super.hasContentChanged(other)){

            return true;
        }
        BaseCommRowDescriptor that = (BaseCommRowDescriptor) other;
        return !Objects.equals(this.commId,that.commId)
                || !Objects.equals(this.imageUrl,that.imageUrl)
                || !Objects.equals(this.videoUrl,that.videoUrl);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        BaseCommRowDescriptor that = (BaseCommRowDescriptor) o;
        return this.needsUpdated == that.needsUpdated
                && Objects.equals(this.commId,that.commId)
                && Objects.equals(this.imageUrl,that.imageUrl)
                && Objects.equals(this.videoUrl,that.videoUrl)
                && Objects.equals(this.expirationDate,that.expirationDate)
                && Objects.equals(this.status,that.status)
                && Objects.equals(this.fullDetailLink,that.fullDetailLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.commId,this.imageUrl,this.videoUrl,this.expirationDate,this.status
                ,this.fullDetailLink,this.needsUpdated);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(this.commId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.videoUrl);
        // A presence flag comes before the date, so null survives the round trip.
        dest.writeInt(this.expirationDate == null ? 0 : 1);
        if(this.expirationDate != null){

            dest.writeLong(this.expirationDate.getTime());
        }
        dest.writeParcelable(this.status,flags);
        dest.writeParcelable(this.fullDetailLink,flags);
        dest.writeByte((byte) (this.needsUpdated ? 1 : 0));
    }

    protected BaseCommRowDescriptor(Parcel in) {
        super(in);
        this.commId = in.readString();
        this.imageUrl = in.readString();
        this.videoUrl = in.readString();
        this.expirationDate = in.readInt() == 0 ? null : new Date(in.readLong());
        this.status = in.readParcelable(ReferenceTerm.class.getClassLoader());
        this.fullDetailLink = in.readParcelable(NavigableDescriptor.class.getClassLoader());
        this.needsUpdated = in.readByte() != 0;
    }

    public static final Creator<BaseCommRowDescriptor> CREATOR = new Creator<BaseCommRowDescriptor>(){
        @Override
        public BaseCommRowDescriptor createFromParcel(Parcel source) {
            return new BaseCommRowDescriptor(source);
        }

        @Override
        public BaseCommRowDescriptor[] newArray(int size) {
            return new BaseCommRowDescriptor[size];
        }
    };
}
