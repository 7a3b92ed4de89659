/*
 * Holds the data for a row of featured shows read from configuration: a localized header title, an
 * optional header link and button, and the shows themselves. The TitleProvider methods hand these
 * header parts to whoever draws the header, with the title resolved for the current context
 * through LocalizedStringUtil. hasValidData decides whether the row has anything to show. equals
 * and hashCode cover every field on top of the base descriptor's.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.content.Context;

import com.melrera.elreno.fan360.config.ShowDescriptor;
import com.melrera.elreno.fan360.common.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import elreno.util.LocalizedStringUtil;

/**
 * Horizontally scrolling show cards (ViewType.FEATURED_SHOWS) under an optional header.
 */
public class FeaturedShowsDescriptor extends ViewDescriptor implements TitleProvider{
    /**
     * Localized header titles, starting as an empty map; getHeaderName resolves them through
     * LocalizedStringUtil.
     */
    public Map<String,String> name = new HashMap<>();
    public NavigableDescriptor link;
    public ButtonDescriptor button;
    public List<ShowDescriptor> shows = new ArrayList<>();

    public FeaturedShowsDescriptor() {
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
     * Valid when at least one show is valid.
     */
    @Override
    public boolean hasValidData() {
        // Null entries and invalid shows are skipped, so one valid show among invalid ones is
        // enough; a null or empty list gives false.
        return shows != null && shows.stream().anyMatch(show -> show != null && show.hasValidData());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||FeaturedShowsDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        FeaturedShowsDescriptor that = (FeaturedShowsDescriptor) o;
        return Objects.equals(this.name,that.name)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.button,that.button)
                && Objects.equals(this.shows,that.shows);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.name,this.link,this.button,this.shows);
    }
}
