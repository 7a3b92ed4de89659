package com.melrera.elreno.fan360.organization;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the favorites screen: a level (e.g. a division) and its groups of teams.
 */
public class RelatedOrgFavoriteLevel {

    public String name;

    public List<RelatedOrgFavoriteGroup> groups = new ArrayList<>();

    public RelatedOrgFavoriteLevel() {
    }
}
