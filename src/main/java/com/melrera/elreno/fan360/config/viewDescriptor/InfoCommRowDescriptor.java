/*
 * Extends the communication row with a title, a text, a relative start date, likes and an extra
 * action, and parcels them after the base fields. hasValidData adds a content rule to the base
 * check, and hasContentChanged adds title and text to whatever the base compares. equals uses
 * getClass, so instances of different classes never compare equal even when their fields match.
 * The Parcel constructor must read in writeToParcel's order, base part first.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.Objects;

/**
 * An information message to the fan (ViewType.INFO_COMM_ROW): title, text (info), how long ago it
 * started, its likes and an optional extra action button. Base of the poll and survey rows.
 */
public class InfoCommRowDescriptor extends BaseCommRowDescriptor{
    public String title;
    public String info;
    public String relativeStartDateStr;
    public CommunicationLikesDescriptor likes;
    public NavigableDescriptor extraAction;

    public InfoCommRowDescriptor() {
    }

    /**
     * A message needs a title or a text besides the communication data.
     */
    @Override
    public boolean hasValidData() {
        // The base check comes first; after that either text is enough, so an empty title with
        // info "Gates open" is valid, while both empty fails.
        return super.hasValidData()
                && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(info));
    }

    @Override
    public boolean hasContentChanged(ViewDescriptor other) {
        if(super.hasContentChanged(other)){

            return true;
        }
        // The cast throws unless other is an InfoCommRowDescriptor. Only title and info are
        // compared, so two rows that differ only in likes, relative date or extra action report no
        // content change here, although equals calls them different.
        InfoCommRowDescriptor that = (InfoCommRowDescriptor) other;
        return !Objects.equals(this.title,that.title)
                || !Objects.equals(this.info,that.info);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        // getClass rather than a fixed class lets subclasses reuse this check while keeping
        // instances of different classes unequal.
        if(o == null ||getClass() != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        InfoCommRowDescriptor that = (InfoCommRowDescriptor) o;
        return Objects.equals(this.title,that.title)
                && Objects.equals(this.info,that.info)
                && Objects.equals(this.relativeStartDateStr,that.relativeStartDateStr)
                && Objects.equals(this.likes,that.likes)
                && Objects.equals(this.extraAction,that.extraAction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.title,this.info,this.relativeStartDateStr,this.likes,this.extraAction);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        // Base fields go first; the Parcel constructor calls super(in) before its own reads, so
        // the two orders line up.
        super.writeToParcel(dest,flags);
        dest.writeString(this.title);
        dest.writeString(this.info);
        dest.writeString(this.relativeStartDateStr);
        dest.writeParcelable(this.likes,flags);
        dest.writeParcelable(this.extraAction,flags);
    }

    protected InfoCommRowDescriptor(Parcel in) {
        super(in);
        this.title = in.readString();
        this.info = in.readString();
        this.relativeStartDateStr = in.readString();
        this.likes = in.readParcelable(CommunicationLikesDescriptor.class.getClassLoader());
        this.extraAction = in.readParcelable(NavigableDescriptor.class.getClassLoader());
    }

    public static final Creator<InfoCommRowDescriptor> CREATOR = new Creator<InfoCommRowDescriptor>(){
        @Override
        public InfoCommRowDescriptor createFromParcel(Parcel source) {
            return new InfoCommRowDescriptor(source);
        }

        @Override
        public InfoCommRowDescriptor[] newArray(int size) {
            return new InfoCommRowDescriptor[size];
        }
    };
}
