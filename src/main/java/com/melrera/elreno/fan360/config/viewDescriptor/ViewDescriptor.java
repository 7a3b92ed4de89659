package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Base of every server-described view. The JSON "type" names the ViewType, which decides both the
 * descriptor class a list entry is read into and the view that shows it. sponsor is an optional
 * sponsor ribbon.
 */
public abstract class ViewDescriptor implements Parcelable{
    public String id;
    public ViewType type;
    public SponsorDescriptor sponsor;

    public ViewDescriptor() {
    }

    /**
     * Whether the descriptor carries enough data to be shown. Lists drop descriptors that fail
     * this check; subclasses add their own requirements.
     */
    public boolean hasValidData() {
        return true;
    }

    /**
     * Whether other replaces this descriptor with different content: another class, type or id.
     * Subclasses add the fields whose change is worth a refresh. Subclasses may cast other to
     * their own class once this returns false.
     */
    public boolean hasContentChanged(ViewDescriptor other) {
        return other == null
                || getClass() != other.getClass()
                || this.type != other.type
                || !Objects.equals(this.id,other.id);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        // Exact class match, so a descriptor never equals one of another subclass.
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        ViewDescriptor that = (ViewDescriptor) o;
        return Objects.equals(this.id,that.id)
                && this.type == that.type
                && Objects.equals(this.sponsor,that.sponsor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id,this.type,this.sponsor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses write their own fields after these, in the order their Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest,int flags) {
        dest.writeString(this.id);
        // The type is stored by ordinal with -1 for null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.sponsor,flags);
    }

    protected ViewDescriptor(Parcel in) {
        this.id = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : ViewType.values()[tmpType];
        this.sponsor = in.readParcelable(SponsorDescriptor.class.getClassLoader());
    }
}
