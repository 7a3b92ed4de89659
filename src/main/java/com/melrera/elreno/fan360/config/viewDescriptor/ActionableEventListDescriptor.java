/*
 * Holds a row of event cards together with its header data. The TitleProvider getters expose the
 * title, link and button, so a header view can read them without knowing the row type.
 * hasValidData decides from the cards alone whether the row is worth showing. equals and hashCode
 * add all four fields to the ViewDescriptor comparison.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import android.content.Context;

import com.melrera.elreno.fan360.common.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import elreno.util.LocalizedStringUtil;

/**
 * Horizontally scrolling scoreboard cards (ViewType.ACTIONABLE_SCOREBOARD) under an optional header.
 */
public class ActionableEventListDescriptor extends ViewDescriptor implements TitleProvider{
    /**
     * Title texts keyed per entry; getHeaderName hands the whole map with the Context to
     * LocalizedStringUtil to pick one.
     */
    public Map<String,String> name = new HashMap<>();
    public NavigableDescriptor link;
    public ButtonDescriptor button;
    public List<ActionableEventDescriptor> events = new ArrayList<>();

    public ActionableEventListDescriptor() {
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
     * Valid when at least one card is valid.
     */
    @Override
    public boolean hasValidData() {
        // Null cards are skipped instead of failing. For example, [null, invalid card, valid card]
        // is valid because the third card matches, while an empty or null list is not.
        return events != null && events.stream().anyMatch(event -> event != null && event.hasValidData());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        // An exact class check means a subclass instance never equals this one, which keeps equals
        // symmetric.
        if(o == null ||ActionableEventListDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        ActionableEventListDescriptor that = (ActionableEventListDescriptor) o;
        return Objects.equals(this.name,that.name)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.button,that.button)
                && Objects.equals(this.events,that.events);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.name,this.link,this.button,this.events);
    }
}
