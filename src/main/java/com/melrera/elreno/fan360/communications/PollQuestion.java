/*
 * PollQuestion is a Question that adds a closing date and a closed flag. The date travels through
 * a Parcel as epoch milliseconds and the flag as an int, both after the superclass fields. equals
 * and hashCode extend the superclass versions with these two fields.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PollQuestion extends Question implements Parcelable {

    public Date pollEndDate;
    public boolean isClosed;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null date is written as 0. The reader treats 0 as "no date", so null survives the
        // round trip.
        dest.writeLong(this.pollEndDate != null ? this.pollEndDate.getTime() : 0);
        dest.writeInt(this.isClosed ? 1 : 0);
    }

    public PollQuestion() {
    }

    public PollQuestion(Parcel in) {
        super(in);
        long tmpPollEndDate = in.readLong();
        // Any stored time of 0 or less comes back as null. A real date at or before the epoch
        // therefore also reads back as null.
        if (tmpPollEndDate > 0) {
            this.pollEndDate = new Date();
            this.pollEndDate.setTime(tmpPollEndDate);
        }
        // Any positive int reads as true. writeToParcel only ever writes 1 or 0.
        this.isClosed = in.readInt() > 0;
    }

    public static final Parcelable.Creator<PollQuestion> CREATOR = new Parcelable.Creator<PollQuestion>() {
        public PollQuestion createFromParcel(Parcel source) {
            return new PollQuestion(source);
        }

        public PollQuestion[] newArray(int size) {
            return new PollQuestion[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PollQuestion.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PollQuestion that = (PollQuestion) o;

        // The closed flag is compared before the date, and a null date on both sides counts as
        // equal.
        if (isClosed != that.isClosed) return false;
        return !(pollEndDate != null ? !pollEndDate.equals(that.pollEndDate) : that.pollEndDate != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (pollEndDate != null ? pollEndDate.hashCode() : 0);
        result = 31 * result + (isClosed ? 1 : 0);
        return result;
    }
}
