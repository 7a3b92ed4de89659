/*
 * Parcelable holder for a list of related orgs, a header label and a has-children flag, with
 * equality and hashing over all three fields. The parcel constructor reads the fields in the order
 * writeToParcel writes them (typed list, header string, flag as a byte), so the two must change
 * together. CREATOR rebuilds instances through that constructor.
 */
package elreno.module.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.organization.RelatedOrg;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RelatedOrgListWrapper implements Parcelable {

    /**
     * Starts as an empty list rather than null.
     */
    public List<RelatedOrg> relatedOrgs = Collections.emptyList();

    public String orgListHeader;

    public boolean hasChildren;

    public RelatedOrgListWrapper() {
    }

    protected RelatedOrgListWrapper(Parcel in) {
        relatedOrgs = in.createTypedArrayList(RelatedOrg.CREATOR);
        orgListHeader = in.readString();
        // The flag is stored as one byte: 1 for true, 0 for false. Any nonzero byte reads back as
        // true.
        hasChildren = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so an instance never equals an object of a subclass.
        if (o == null || RelatedOrgListWrapper.class != o.getClass()) {
            return false;
        }

        RelatedOrgListWrapper listWrapper = (RelatedOrgListWrapper) o;

        return hasChildren == listWrapper.hasChildren &&
                Objects.equals(relatedOrgs, listWrapper.relatedOrgs) &&
                Objects.equals(orgListHeader, listWrapper.orgListHeader);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(relatedOrgs, orgListHeader, hasChildren);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(relatedOrgs);
        dest.writeString(orgListHeader);
        dest.writeByte((byte) (hasChildren ? 1 : 0));
    }

    public static final Creator<RelatedOrgListWrapper> CREATOR = new Creator<RelatedOrgListWrapper>() {
        @Override
        public RelatedOrgListWrapper createFromParcel(Parcel in) {
            return new RelatedOrgListWrapper(in);
        }

        @Override
        public RelatedOrgListWrapper[] newArray(int size) {
            return new RelatedOrgListWrapper[size];
        }
    };
}
