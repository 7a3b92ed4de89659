/*
 * Describes one event card. Its fields cover where, what and when the event is, its live state,
 * the optional versus data and two optional buttons. It adds these fields to the navigation target
 * inherited from NavigableDescriptor. hasValidData turns down a card with no usable button. equals
 * and hashCode first apply the parent's comparison and hash, then these twelve fields.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.Asset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import elreno.util.ViewDescriptorUtils;

/**
 * One scoreboard card; the card itself is the target opened by a tap. A game with versus data
 * shows its two teams, any other event its title and image. Up to two buttons are shown below.
 */
public class ActionableEventDescriptor extends NavigableDescriptor{
    public String sportType;
    public String location;
    public Map<String,String> title = new HashMap<>();
    public Asset image;
    public VersusMetadata versus;
    public boolean live;
    public String period;
    public String clock;
    public EventDateWrapper date;
    public EventDateWrapper time;
    public ButtonDescriptor firstButton;
    public ButtonDescriptor secondButton;

    public ActionableEventDescriptor() {
    }

    /**
     * The card needs at least one usable button.
     */
    @Override
    public boolean hasValidData() {
        // Short-circuits: secondButton is checked only when firstButton fails
        // ViewDescriptorUtils.isValidButton. A card whose first button is the only valid one still
        // passes.
        return ViewDescriptorUtils.isValidButton(firstButton)
                || ViewDescriptorUtils.isValidButton(secondButton);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ActionableEventDescriptor.class != o.getClass()){

            return false;
        }
        // Runs after the exact-class check, so the parent's equals always sees an object of this
        // same class, and the inherited target fields must match too.
        if(!super.equals(o)){

            return false;
        }
        ActionableEventDescriptor that = (ActionableEventDescriptor) o;
        return this.live == that.live
                && Objects.equals(this.sportType,that.sportType)
                && Objects.equals(this.location,that.location)
                && Objects.equals(this.title,that.title)
                && Objects.equals(this.image,that.image)
                && Objects.equals(this.versus,that.versus)
                && Objects.equals(this.period,that.period)
                && Objects.equals(this.clock,that.clock)
                && Objects.equals(this.date,that.date)
                && Objects.equals(this.time,that.time)
                && Objects.equals(this.firstButton,that.firstButton)
                && Objects.equals(this.secondButton,that.secondButton);
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash in first, so inherited fields affect the hash just as they
        // affect equals.
        return Objects.hash(super.hashCode(),this.sportType,this.location,this.title,this.image,this.versus,this.live,this.period
                ,this.clock,this.date,this.time,this.firstButton,this.secondButton);
    }
}
