/*
 * Gives the button bar its own Parcelable type on top of BaseButtonsDescriptor without adding
 * fields, so its parcel layout is whatever the base class writes.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import elreno.view.described.BaseButtonsDescriptor;

/**
 * Row of icon buttons (ViewType.BUTTON_BAR).
 */
public class ButtonBarDescriptor extends BaseButtonsDescriptor{

    public ButtonBarDescriptor() {
    }

    /**
     * CREATOR builds through this constructor, so an unparcelled object keeps this concrete type
     * while all reading happens in the base class.
     */
    protected ButtonBarDescriptor(Parcel in) {
        super(in);
    }

    public static final Creator<ButtonBarDescriptor> CREATOR = new Creator<ButtonBarDescriptor>(){
        @Override
        public ButtonBarDescriptor createFromParcel(Parcel source) {
            return new ButtonBarDescriptor(source);
        }

        @Override
        public ButtonBarDescriptor[] newArray(int size) {
            return new ButtonBarDescriptor[size];
        }
    };
}
