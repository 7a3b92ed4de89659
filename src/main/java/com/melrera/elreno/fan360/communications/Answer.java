package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One answer of a poll or survey question. It is also the body sent when the user picks it.
 * userSelected is null until the user has answered the question, then tells whether this is the
 * answer they picked.
 */
public class Answer implements Parcelable {

    public String id;

    /**
     * Localized answer text, by locale.
     */
    public Map<String, String> description = new HashMap<>();

    public AnswerMetrics metrics;

    public Boolean userSelected;

    public boolean correct;

    /**
     * Hex color of the answer button; empty for the app's call-to-action color.
     */
    public String answerColor;

    public Answer() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    @SuppressWarnings("unchecked")
    protected Answer(Parcel in) {
        this.id = in.readString();
        this.description = in.readHashMap(String.class.getClassLoader());
        this.metrics = in.readParcelable(AnswerMetrics.class.getClassLoader());
        this.userSelected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.correct = in.readByte() != 0;
        this.answerColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeMap(this.description);
        dest.writeParcelable(this.metrics, flags);
        dest.writeValue(this.userSelected);
        dest.writeByte((byte) (this.correct ? 1 : 0));
        dest.writeString(this.answerColor);
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Answer.class != o.getClass()) return false;

        Answer answer = (Answer) o;
        return correct == answer.correct
                && Objects.equals(id, answer.id)
                && Objects.equals(description, answer.description)
                && Objects.equals(metrics, answer.metrics)
                && Objects.equals(userSelected, answer.userSelected)
                && Objects.equals(answerColor, answer.answerColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, description, metrics, userSelected, correct, answerColor);
    }
}
