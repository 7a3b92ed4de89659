/*
 * Adds a closed flag to the question-and-answer row and carries it through parcels after the base
 * fields.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.os.Parcel;

import com.melrera.elreno.fan360.config.BaseQACommRowDescriptor;

/**
 * A poll question to the fan (ViewType.POLL_COMM_ROW). A closed poll takes no more answers and
 * shows its results.
 */
public class PollCommRowDescriptor extends BaseQACommRowDescriptor{
    public boolean isClosed;

    public PollCommRowDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        // The cast below runs only after the base equals has returned true for o.
        if(!super.equals(o)){

            return false;
        }
        PollCommRowDescriptor that = (PollCommRowDescriptor) o;
        return this.isClosed == that.isClosed;
    }

    @Override
    public int hashCode() {
        // Mixes the flag into the base hash as 31 times the base plus 1 or 0, so a base hash of 10
        // gives 310 when open and 311 when closed.
        return 31 * super.hashCode() + (this.isClosed ? 1 : 0);
    }

    @Override
    public void writeToParcel(Parcel dest,int flags) {
        super.writeToParcel(dest,flags);
        // Written last, after the base fields, to match the Parcel constructor, which reads it
        // after super(in).
        dest.writeByte((byte) (this.isClosed ? 1 : 0));
    }

    protected PollCommRowDescriptor(Parcel in) {
        super(in);
        this.isClosed = in.readByte() != 0;
    }

    public static final Creator<PollCommRowDescriptor> CREATOR = new Creator<PollCommRowDescriptor>(){
        @Override
        public PollCommRowDescriptor createFromParcel(Parcel source) {
            return new PollCommRowDescriptor(source);
        }

        @Override
        public PollCommRowDescriptor[] newArray(int size) {
            return new PollCommRowDescriptor[size];
        }
    };
}
