package com.melrera.elreno.fan360.communications;

import android.os.Parcel;

/**
 * Base of the question communications (polls and surveys).
 */
public abstract class Question extends Communication {

    public Question() {
    }

    protected Question(Parcel in) {
        super(in);
    }
}
