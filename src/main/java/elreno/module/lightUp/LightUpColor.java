/*
 * Parcelable holder pairing a seat key with the two colour strings shown for that seat.
 */
package elreno.module.lightUp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class used to hold and serialize colors for the light up functionality
 */
class LightUpColor implements Parcelable {

    private String firstColor;
    private String secondColor;
    private String key;

    public LightUpColor() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (first, second, key); changing
     * one order without the other would swap the values.
     */
    protected LightUpColor(Parcel in) {
        firstColor = in.readString();
        secondColor = in.readString();
        key = in.readString();
    }

    public String getFirstColor() {
        return firstColor;
    }

    public String getSecondColor() {
        return secondColor;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstColor);
        dest.writeString(secondColor);
        dest.writeString(key);
    }

    /**
     * Required by Parcelable so the config can unbundle lists of these colours.
     */
    public static final Creator<LightUpColor> CREATOR = new Creator<LightUpColor>() {
        @Override
        public LightUpColor createFromParcel(Parcel in) {
            return new LightUpColor(in);
        }

        @Override
        public LightUpColor[] newArray(int size) {
            return new LightUpColor[size];
        }
    };
}
