package com.melrera.elreno.fan360.organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The teams of an organization the customer can follow, by level, with the organization's name,
 * logo URL and location for the screen header. The edited wrapper is sent back as it is to save
 * the following flags.
 */
public class RelatedOrgFavoritesWrapper {

    public String name;

    public String logo;

    public String location;

    public List<RelatedOrgFavoriteLevel> levels = new ArrayList<>();

    public RelatedOrgFavoritesWrapper() {
    }
}
