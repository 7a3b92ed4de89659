package com.melrera.elreno.fan360.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.AccountConnectionTokenProviderTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The signed-in fan's account. It is also the sign-up request, where only the names, user and
 * optedIn are set. Every field is public and every nested model has a public no-arg constructor,
 * so clone() gives a deep copy that can be edited and sent without touching the stored account.
 * The nested models are Parcelable only, not Serializable, so that Intent.putExtra with one of
 * them is not ambiguous.
 */
public class Account extends CloneableObject<Account> implements Parcelable {

    public String id;

    /**
     * Not part of the profile the server returns; AccountManager sets it from the stored session.
     */
    public String sessionToken;

    public String givenName;

    public String surname;

    /**
     * Null for an account created only through a social provider.
     */
    public User user;

    /**
     * Opted in to email from the organization.
     */
    public boolean optedIn;

    public Date registrationDateTime;

    public List<Email> emails = new ArrayList<>();

    public List<Phone> phones = new ArrayList<>();

    public List<Address> addresses = new ArrayList<>();

    public List<Asset> assets = new ArrayList<>();

    public List<AccountConnection> connections = new ArrayList<>();

    public List<CustomerLoyaltyCard> customerLoyaltyCards = new ArrayList<>();

    public List<OptIn> optIns = new ArrayList<>();

    public Account() {
    }

    /**
     * True when the account has its own sign-in credentials rather than only social connections.
     */
    public boolean hasFan360() {
        return user != null;
    }

    /**
     * Returns the first email flagged preferred, or null when there is none.
     */
    public Email getPreferredEmail() {
        if (emails != null) {
            for (Email email : emails) {
                if (email != null && email.preferred) {
                    return email;
                }
            }
        }
        return null;
    }

    public boolean hasPreferredEmail() {
        Email email = getPreferredEmail();
        return email != null && !TextUtils.isEmpty(email.email);
    }

    /**
     * Returns the first phone flagged preferred, or null when there is none.
     */
    public Phone getPreferredPhone() {
        if (phones != null) {
            for (Phone phone : phones) {
                if (phone != null && phone.preferred) {
                    return phone;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first address flagged preferred, or null when there is none.
     */
    public Address getPreferredAddress() {
        if (addresses != null) {
            for (Address address : addresses) {
                if (address != null && address.preferred) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * The profile image is the account's PRIMARY_IMAGE asset. Returns null when there is none.
     */
    public Asset getProfileAsset() {
        if (assets != null) {
            for (Asset asset : assets) {
                if (asset != null && asset.type != null && asset.type.key == AssetTypeCode.PRIMARY_IMAGE) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first connection with the given provider, or null when there is none.
     */
    public AccountConnection getConnectionByType(AccountConnectionTokenProviderTypeCode type) {
        if (connections != null) {
            for (AccountConnection connection : connections) {
                if (connection != null && connection.tokenProvider != null && connection.tokenProvider.key == type) {
                    return connection;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first opt-in for the given channel, or null when the account has none.
     */
    public OptIn getOptInByType(OptInChannelTypeCode channel) {
        if (optIns != null) {
            for (OptIn optIn : optIns) {
                if (optIn != null && optIn.optInChannel != null && optIn.optInChannel.key == channel) {
                    return optIn;
                }
            }
        }
        return null;
    }

    public boolean hasOptInByType(OptInChannelTypeCode channel) {
        return getOptInByType(channel) != null;
    }

    /**
     * Sets the value of the channel's opt-in, adding the opt-in when the account has none yet.
     * Only this account object changes; it still has to be sent with an account update.
     */
    public void setOptInByType(OptInChannelTypeCode channel, OptInValueTypeCode value) {
        OptIn optIn = getOptInByType(channel);
        if (optIn != null) {
            optIn.optInValue = new ReferenceTerm<>(value);
        } else {
            if (optIns == null) {
                optIns = new ArrayList<>();
            }
            optIns.add(new OptIn(channel, value));
        }
    }

    /**
     * Same as the typed version for a channel given by its name, e.g. from a deep link.
     *
     * @throws IllegalArgumentException if no channel has that name
     */
    public void setOptInByType(String channel, OptInValueTypeCode value) {
        setOptInByType(OptInChannelTypeCode.valueOf(channel), value);
    }

    //region Parcelable
    /**
     * Reads in the order writeToParcel writes. Dates travel as a 0/1 presence flag followed by
     * their time only when present.
     */
    protected Account(Parcel in) {
        this.id = in.readString();
        this.sessionToken = in.readString();
        this.givenName = in.readString();
        this.surname = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.optedIn = in.readByte() != 0;
        if (in.readInt() > 0) {
            this.registrationDateTime = new Date(in.readLong());
        }
        this.emails = in.createTypedArrayList(Email.CREATOR);
        this.phones = in.createTypedArrayList(Phone.CREATOR);
        this.addresses = in.createTypedArrayList(Address.CREATOR);
        this.assets = in.createTypedArrayList(Asset.CREATOR);
        this.connections = in.createTypedArrayList(AccountConnection.CREATOR);
        this.customerLoyaltyCards = in.createTypedArrayList(CustomerLoyaltyCard.CREATOR);
        this.optIns = in.createTypedArrayList(OptIn.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sessionToken);
        dest.writeString(this.givenName);
        dest.writeString(this.surname);
        dest.writeParcelable(this.user, flags);
        dest.writeByte((byte) (this.optedIn ? 1 : 0));
        dest.writeInt(this.registrationDateTime == null ? 0 : 1);
        if (this.registrationDateTime != null) {
            dest.writeLong(this.registrationDateTime.getTime());
        }
        dest.writeTypedList(this.emails);
        dest.writeTypedList(this.phones);
        dest.writeTypedList(this.addresses);
        dest.writeTypedList(this.assets);
        dest.writeTypedList(this.connections);
        dest.writeTypedList(this.customerLoyaltyCards);
        dest.writeTypedList(this.optIns);
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
    //endregion

    //region Equals & HashCode
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Account.class != o.getClass()) return false;

        Account account = (Account) o;
        return optedIn == account.optedIn
                && Objects.equals(id, account.id)
                && Objects.equals(sessionToken, account.sessionToken)
                && Objects.equals(givenName, account.givenName)
                && Objects.equals(surname, account.surname)
                && Objects.equals(user, account.user)
                && Objects.equals(registrationDateTime, account.registrationDateTime)
                && Objects.equals(emails, account.emails)
                && Objects.equals(phones, account.phones)
                && Objects.equals(addresses, account.addresses)
                && Objects.equals(assets, account.assets)
                && Objects.equals(connections, account.connections)
                && Objects.equals(customerLoyaltyCards, account.customerLoyaltyCards)
                && Objects.equals(optIns, account.optIns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sessionToken, givenName, surname, user, optedIn, registrationDateTime,
                emails, phones, addresses, assets, connections, customerLoyaltyCards, optIns);
    }
    //endregion
}
