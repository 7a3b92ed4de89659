/*
 * SurveyQuestion is a Question that carries two string maps, the completion text and the
 * completion title. After the superclass fields, the Parcel stores completionText first and
 * completionTitle second. isValid adds one rule in front of the superclass check: a RESPONDED
 * status makes the question invalid. equals and hashCode cover both maps on top of the superclass
 * fields.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.HashMap;
import java.util.Map;

public class SurveyQuestion extends Question implements Parcelable {

    /**
     * Both maps are created when the field is initialized, and that runs after super(in) but
     * before the rest of the Parcel constructor. readMap relies on this, because it fills an
     * existing map and would fail on null.
     */
    public Map<String, String> completionText = new HashMap<>();
    public Map<String, String> completionTitle = new HashMap<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Both maps are written with writeMap, so their values must be types a Parcel can store.
        dest.writeMap(this.completionText);
        dest.writeMap(this.completionTitle);
    }

    public SurveyQuestion() {
    }

    public SurveyQuestion(Parcel in) {
        super(in);
        // readMap adds entries to the map created at declaration. The String class loader is used
        // to restore the stored values.
        in.readMap(completionText, String.class.getClassLoader());
        in.readMap(completionTitle, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<SurveyQuestion> CREATOR = new Parcelable.Creator<SurveyQuestion>() {
        public SurveyQuestion createFromParcel(Parcel source) {
            return new SurveyQuestion(source);
        }

        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    @Override
    public boolean isValid() {
        // The RESPONDED check runs before the superclass checks. Example: a RESPONDED question is
        // invalid even if super.isValid would return true. Any other status, or a null one, is
        // decided entirely by the superclass.
        if (status != null && status.key != null && status.key.equals(CustomerCommunicationStatusTypeCode.RESPONDED)) {
            return false;
        }
        return super.isValid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SurveyQuestion.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SurveyQuestion that = (SurveyQuestion) o;

        if (completionText != null ? !completionText.equals(that.completionText) : that.completionText != null)
            return false;
        // Map equality compares entries, not identity, so two separately unparceled copies compare
        // equal.
        return !(completionTitle != null ? !completionTitle.equals(that.completionTitle) : that.completionTitle != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (completionText != null ? completionText.hashCode() : 0);
        result = 31 * result + (completionTitle != null ? completionTitle.hashCode() : 0);
        return result;
    }
}
