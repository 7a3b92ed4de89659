/*
 * Wraps the list of related organization links. Equality and hashing rest on that list alone.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.List;
import java.util.Objects;

/**
 * The organizations related to this app's organization (multisport).
 */
public class SubOrgConfig{
    /**
     * Not initialized, so this stays null when no list is set.
     */
    public List<OrganizationRelationship> relatedOrgs;

    public SubOrgConfig() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SubOrgConfig.class != o.getClass()){

            return false;
        }
        SubOrgConfig that = (SubOrgConfig) o;
        return Objects.equals(this.relatedOrgs,that.relatedOrgs);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 for a null list, which matches equals treating two null lists
        // as equal.
        return Objects.hashCode(this.relatedOrgs);
    }
}
