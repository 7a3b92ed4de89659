package com.melrera.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A team (organization) the user can follow. An organization with children stands for a group of
 * teams, teamCount of which are followed. isEditable is set by the app when the tile may be used
 * to unfollow.
 */
public class FollowedTeamDescriptor extends ViewDescriptor{
    public String name;
    public String logo;
    public boolean followed;
    public String followsString;
    public boolean hasChildren;
    public int teamCount;
    public boolean isEditable;

    public FollowedTeamDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return id != null && !TextUtils.isEmpty(name);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||FollowedTeamDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        FollowedTeamDescriptor that = (FollowedTeamDescriptor) o;
        return this.followed == that.followed
                && this.hasChildren == that.hasChildren
                && this.teamCount == that.teamCount
                && this.isEditable == that.isEditable
                && Objects.equals(this.name,that.name)
                && Objects.equals(this.logo,that.logo)
                && Objects.equals(this.followsString,that.followsString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.name,this.logo,this.followed,this.followsString,this.hasChildren,this.teamCount
                ,this.isEditable);
    }
}
