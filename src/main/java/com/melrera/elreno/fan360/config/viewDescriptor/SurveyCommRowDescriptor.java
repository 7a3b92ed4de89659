/*
 * Adds localized completion title and text maps to a base question row, and includes both maps in
 * equality, hashing and parcelling. Each method handles the base class first and the two maps
 * after it. The Parcel constructor reads the maps back in the order writeToParcel wrote them.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.elreno.fan360.config.BaseQACommRowDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A survey question to the fan (ViewType.SURVEY_COMM_ROW), with the localized title and text
 * shown once it is answered.
 */
public class SurveyCommRowDescriptor extends BaseQACommRowDescriptor{
    public Map<String,String> completionTitle = new HashMap<>();
    public Map<String,String> completionText = new HashMap<>();

    public SurveyCommRowDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        // The base comparison decides first; the completion maps are compared only when it passes.
        if(!super.equals(o)){

            return false;
        }
        SurveyCommRowDescriptor that = (SurveyCommRowDescriptor) o;
        return Objects.equals(this.completionTitle,that.completionTitle)
                && Objects.equals(this.completionText,that.completionText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.completionTitle,this.completionText);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        dest.writeMap(this.completionTitle);
        dest.writeMap(this.completionText);
    }

    protected SurveyCommRowDescriptor(Parcel in) {
        super(in);
        // Both maps are created by their field initializers, which run after super(in) returns and
        // before these reads, so readMap fills them in place.
        in.readMap(this.completionTitle,String.class.getClassLoader());
        in.readMap(this.completionText,String.class.getClassLoader());
    }

    public static final Creator<SurveyCommRowDescriptor> CREATOR = new Creator<SurveyCommRowDescriptor>(){
        @Override
        public SurveyCommRowDescriptor createFromParcel(Parcel source) {
            return new SurveyCommRowDescriptor(source);
        }

        @Override
        public SurveyCommRowDescriptor[] newArray(int size) {
            return new SurveyCommRowDescriptor[size];
        }
    };
}
