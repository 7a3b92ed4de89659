/*
 * Gives the button list its own Parcelable type over BaseButtonsDescriptor with no added fields,
 * so equality and the parcel layout come entirely from the base class.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import elreno.view.described.BaseButtonsDescriptor;

/**
 * Vertical list of buttons under an optional title taken from name (ViewType.BUTTON_LIST).
 */
public class ButtonListDescriptor extends BaseButtonsDescriptor{

    public ButtonListDescriptor() {
    }

    /**
     * CREATOR builds through this constructor, so the unparcelled object is a ButtonListDescriptor
     * and not the base type.
     */
    protected ButtonListDescriptor(Parcel in) {
        super(in);
    }

    public static final Creator<ButtonListDescriptor> CREATOR = new Creator<ButtonListDescriptor>(){
        @Override
        public ButtonListDescriptor createFromParcel(Parcel source) {
            return new ButtonListDescriptor(source);
        }

        @Override
        public ButtonListDescriptor[] newArray(int size) {
            return new ButtonListDescriptor[size];
        }
    };
}
