package com.melrera.elreno.fan360.config.viewDescriptor;

import android.content.Context;
import android.text.TextUtils;

import com.melrera.elreno.fan360.common.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import elreno.util.LocalizedStringUtil;

/**
 * The teams the user follows (ViewType.MY_TEAMS) under an optional header. emptyStateText is
 * shown in place of an empty list, and editable lets the user unfollow teams from it.
 */
public class MyTeamsDescriptor extends ViewDescriptor implements TitleProvider{
    public Map<String,String> name = new HashMap<>();
    public NavigableDescriptor link;
    public ButtonDescriptor button;
    public List<FollowedTeamDescriptor> teams = new ArrayList<>();
    public String emptyStateText;
    public boolean editable;

    public MyTeamsDescriptor() {
    }

    @Override
    public String getHeaderName(Context context) {
        return LocalizedStringUtil.getString(context,name);
    }

    @Override
    public NavigableDescriptor getHeaderLink() {
        return link;
    }

    @Override
    public ButtonDescriptor getHeaderButton() {
        return button;
    }

    /**
     * Valid with at least one team, or with a text to show when there are none.
     */
    @Override
    public boolean hasValidData() {
        return (teams != null && !teams.isEmpty()) || !TextUtils.isEmpty(emptyStateText);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||MyTeamsDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        MyTeamsDescriptor that = (MyTeamsDescriptor) o;
        return Objects.equals(this.name,that.name)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.button,that.button)
                && this.editable == that.editable
                && Objects.equals(this.teams,that.teams)
                && Objects.equals(this.emptyStateText,that.emptyStateText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.name,this.link,this.button,this.teams,this.emptyStateText,this.editable);
    }
}
