package com.melrera.elreno.fan360.organization;

/**
 * Request body that follows or unfollows an organization for the signed-in customer.
 */
public class OrgFollowUpdate {

    public String orgId;

    public boolean following;

    public OrgFollowUpdate() {
    }

    public OrgFollowUpdate(String orgId) {
        this.orgId = orgId;
    }
}
