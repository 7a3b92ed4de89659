package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A typed code with its localized display names. The key is an enum constant or a plain string;
 * both are written to a Parcel with writeValue, so a key of any other type cannot be parcelled.
 */
public class ReferenceTerm<T> implements Parcelable {

    public T key;

    /**
     * Localized names of the key, by locale (e.g. "en-US").
     */
    public Map<String, String> displays = new HashMap<>();

    public ReferenceTerm() {
    }

    public ReferenceTerm(T key) {
        this.key = key;
    }

    /**
     * Reads in the order writeToParcel writes: key, then displays. A null map comes back as null.
     */
    @SuppressWarnings("unchecked")
    protected ReferenceTerm(Parcel in) {
        this.key = (T) in.readValue(ReferenceTerm.class.getClassLoader());
        this.displays = in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.key);
        dest.writeMap(this.displays);
    }

    public static final Parcelable.Creator<ReferenceTerm> CREATOR = new Parcelable.Creator<ReferenceTerm>() {
        @Override
        public ReferenceTerm createFromParcel(Parcel in) {
            return new ReferenceTerm(in);
        }

        @Override
        public ReferenceTerm[] newArray(int size) {
            return new ReferenceTerm[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ReferenceTerm.class != o.getClass()) return false;

        ReferenceTerm<?> that = (ReferenceTerm<?>) o;
        return Objects.equals(key, that.key) && Objects.equals(displays, that.displays);
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (displays != null ? displays.hashCode() : 0);
        return result;
    }
}
