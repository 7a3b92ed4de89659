package com.melrera.elreno.fan360.organization;

import java.util.Objects;

/**
 * An organization related to the app's own one, e.g. a sub organization of a multisport app.
 * orgId is the related organization's id. Used as a map key, so it compares by value.
 */
public class OrganizationRelationship {

    public String orgId;

    public String name;

    public OrganizationRelationship() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OrganizationRelationship.class != o.getClass()) return false;

        OrganizationRelationship that = (OrganizationRelationship) o;
        return Objects.equals(orgId, that.orgId) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = orgId != null ? orgId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
