/*
 * Holds an organization's light up settings and carries them as a Parcelable. The class exposes
 * getters only. The parcel constructor must read in the exact order writeToParcel writes: the
 * colour list, the two fallback colours, the selection flag, the duration, the logo, three texts
 * and four analytics names. A field added to one side but not the other shifts every later read.
 */
package elreno.module.lightUp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * POJO class holding the light up configuration of an organization: the seat colours, the
 * fallback colours, the texts of the screens and their analytics names.
 */
public class LightUpConfig implements Parcelable {

    /**
     * Seat colours; written with writeTypedList, so a null list comes back as null rather than as
     * an empty list.
     */
    private List<LightUpColor> colors;
    private String fallbackFirstColor;
    private String fallbackSecondColor;
    /**
     * Stored in the parcel as a single byte: 1 for true, 0 for false.
     */
    private boolean showSelectionScreen;
    /**
     * A duration in milliseconds; it stays 0 when never set.
     */
    private int lightDurationMs;
    private String sponsorLogo;
    private String selectionMessage;
    private String selectionHint;
    private String warningMessage;
    private String gaSelectionScreenName;
    private String gaSelectionActionName;
    private String gaSelectionCategoryName;
    private String gaLightUpScreenName;

    /**
     * Leaves every field at its default: null for the strings and the list, false and 0 for the
     * flag and the duration.
     */
    public LightUpConfig() {
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected LightUpConfig(Parcel in) {
        colors = in.createTypedArrayList(LightUpColor.CREATOR);
        fallbackFirstColor = in.readString();
        fallbackSecondColor = in.readString();
        // Any non-zero byte reads as true, matching the 1 written for true.
        showSelectionScreen = in.readByte() != 0;
        lightDurationMs = in.readInt();
        sponsorLogo = in.readString();
        selectionMessage = in.readString();
        selectionHint = in.readString();
        warningMessage = in.readString();
        gaSelectionScreenName = in.readString();
        gaSelectionActionName = in.readString();
        gaSelectionCategoryName = in.readString();
        gaLightUpScreenName = in.readString();
    }

    public List<LightUpColor> getColors() {
        return colors;
    }

    public String getFallbackFirstColor() {
        return fallbackFirstColor;
    }

    public String getFallbackSecondColor() {
        return fallbackSecondColor;
    }

    public boolean hasShowSelectionScreen() {
        return showSelectionScreen;
    }

    public int getLightDurationMs() {
        return lightDurationMs;
    }

    public String getSponsorLogo() {
        return sponsorLogo;
    }

    public String getSelectionMessage() {
        return selectionMessage;
    }

    public String getSelectionHint() {
        return selectionHint;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public String getGaSelectionScreenName() {
        return gaSelectionScreenName;
    }

    public String getGaSelectionActionName() {
        return gaSelectionActionName;
    }

    public String getGaSelectionCategoryName() {
        return gaSelectionCategoryName;
    }

    public String getGaLightUpScreenName() {
        return gaLightUpScreenName;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first; the typed form writes each element through LightUpColor's own
        // writeToParcel, without class names.
        dest.writeTypedList(colors);
        dest.writeString(fallbackFirstColor);
        dest.writeString(fallbackSecondColor);
        dest.writeByte((byte) (showSelectionScreen ? 1 : 0));
        dest.writeInt(lightDurationMs);
        dest.writeString(sponsorLogo);
        dest.writeString(selectionMessage);
        dest.writeString(selectionHint);
        dest.writeString(warningMessage);
        dest.writeString(gaSelectionScreenName);
        dest.writeString(gaSelectionActionName);
        dest.writeString(gaSelectionCategoryName);
        dest.writeString(gaLightUpScreenName);
    }

    /**
     * Parcel finds this CREATOR by reflection when unmarshalling a LightUpConfig.
     */
    public static final Creator<LightUpConfig> CREATOR = new Creator<LightUpConfig>() {
        @Override
        public LightUpConfig createFromParcel(Parcel in) {
            return new LightUpConfig(in);
        }

        @Override
        public LightUpConfig[] newArray(int size) {
            return new LightUpConfig[size];
        }
    };
}
