/*
 * Holds what an event card shows and where its taps lead: an image, a live flag, a localized
 * description, a link, a footer button and a nested button bar. It is parcelled after the base
 * descriptor, with each nested descriptor written by writeParcelable and the flag as one byte. The
 * Parcel constructor reads them back in exactly that order. equals compares with getClass and
 * covers every field on top of the base.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.elreno.fan360.common.Asset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Event card (ViewType.NONSTAT_EVENT_CARD): an image, a localized HTML description, a live flag,
 * the target opened by a tap, a footer action and an optional nested button bar.
 */
public class NonStatEventCardDescriptor extends ViewDescriptor{
    public Asset image;
    public boolean live;
    /**
     * Localized description text, empty by default so the Parcel constructor can fill it in place
     * with readMap.
     */
    public Map<String,String> description = new HashMap<>();
    public NavigableDescriptor link;
    public ButtonDescriptor footerButton;
    public ButtonBarDescriptor eventButtonBar;

    public NonStatEventCardDescriptor() {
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
        NonStatEventCardDescriptor that = (NonStatEventCardDescriptor) o;
        return this.live == that.live
                && Objects.equals(this.image,that.image)
                && Objects.equals(this.description,that.description)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.footerButton,that.footerButton)
                && Objects.equals(this.eventButtonBar,that.eventButtonBar);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.image,this.live,this.description,this.link,this.footerButton,this.eventButtonBar);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeParcelable(this.image,flags);
        // live goes as one byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte((byte) (this.live ? 1 : 0));
        dest.writeMap(this.description);
        dest.writeParcelable(this.link,flags);
        dest.writeParcelable(this.footerButton,flags);
        // Each nested descriptor may be null; writeParcelable and readParcelable carry null
        // through, and the reader passes the class loader of each expected type in this same
        // order.
        dest.writeParcelable(this.eventButtonBar,flags);
    }

    protected NonStatEventCardDescriptor(Parcel in) {
        super(in);
        this.image = in.readParcelable(Asset.class.getClassLoader());
        this.live = in.readByte() != 0;
        in.readMap(this.description,String.class.getClassLoader());
        this.link = in.readParcelable(NavigableDescriptor.class.getClassLoader());
        this.footerButton = in.readParcelable(ButtonDescriptor.class.getClassLoader());
        this.eventButtonBar = in.readParcelable(ButtonBarDescriptor.class.getClassLoader());
    }

    public static final Creator<NonStatEventCardDescriptor> CREATOR = new Creator<NonStatEventCardDescriptor>(){
        @Override
        public NonStatEventCardDescriptor createFromParcel(Parcel source) {
            return new NonStatEventCardDescriptor(source);
        }

        @Override
        public NonStatEventCardDescriptor[] newArray(int size) {
            return new NonStatEventCardDescriptor[size];
        }
    };
}
