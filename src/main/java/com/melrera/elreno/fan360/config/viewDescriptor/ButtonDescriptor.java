/*
 * Extends a navigation target with an icon name and an enabled flag, and carries both through
 * equals, hashCode and parcelling after the inherited fields. The subclass fields are written and
 * read after the base fields, so the order of steps in writeToParcel and the Parcel constructor
 * must stay the same.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import java.util.Objects;

/**
 * A navigation target shown as a button: the inherited name is its label, icon names a gallery
 * icon, and a disabled button is shown dimmed and does not react.
 */
public class ButtonDescriptor extends NavigableDescriptor{
    public String icon;
    /**
     * A new ButtonDescriptor starts enabled until this field is set to false.
     */
    public boolean enabled = true;

    public ButtonDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ButtonDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        ButtonDescriptor that = (ButtonDescriptor) o;
        return this.enabled == that.enabled
                && Objects.equals(this.icon,that.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.icon,this.enabled);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(this.icon);
        // Stored as the int 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.enabled ? 1 : 0);
    }

    protected ButtonDescriptor(Parcel in) {
        // Base fields are read first, matching writeToParcel; moving the super call on one side
        // would misalign every read that follows.
        super(in);
        this.icon = in.readString();
        this.enabled = in.readInt() == 1;
    }

    public static final Creator<ButtonDescriptor> CREATOR = new Creator<ButtonDescriptor>(){
        @Override
        public ButtonDescriptor createFromParcel(Parcel source) {
            return new ButtonDescriptor(source);
        }

        @Override
        public ButtonDescriptor[] newArray(int size) {
            return new ButtonDescriptor[size];
        }
    };
}
