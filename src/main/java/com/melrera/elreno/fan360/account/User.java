package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The sign-in credentials of an account: its usernames and, when signing up, the password
 * (secret). An account created only through a social provider has no user.
 */
public class User implements Parcelable {

    public List<Username> usernames = new ArrayList<>();

    public String secret;

    public User() {
    }

    /**
     * Reads in the order writeToParcel writes: usernames, then secret.
     */
    protected User(Parcel in) {
        this.usernames = in.createTypedArrayList(Username.CREATOR);
        this.secret = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.usernames);
        dest.writeString(this.secret);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || User.class != o.getClass()) return false;

        User user = (User) o;
        return Objects.equals(usernames, user.usernames) && Objects.equals(secret, user.secret);
    }

    @Override
    public int hashCode() {
        int result = usernames != null ? usernames.hashCode() : 0;
        result = 31 * result + (secret != null ? secret.hashCode() : 0);
        return result;
    }
}
