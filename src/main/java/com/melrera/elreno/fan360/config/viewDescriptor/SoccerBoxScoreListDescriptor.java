package com.melrera.elreno.fan360.config.viewDescriptor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import elreno.util.LocalizedStringUtil;

/**
 * One line of a soccer box score. name is the main text (scorer, carded or incoming player, or
 * the benched players), detail the secondary text (assist or outgoing player), time the game
 * minute and home the side it belongs to. A shootout line lists each kick in order, true when it
 * was scored.
 */
public class SoccerBoxScoreListDescriptor{

    public enum Type{
        SCORE,
        SHOOTOUT,
        YELLOW_CARD,
        RED_CARD,
        SECOND_YELLOW_CARD,
        SUBSTITUTION,
        BENCH
    }

    public Type type;
    public Map<String,String> name = new HashMap<>();
    public Map<String,String> detail = new HashMap<>();
    public String time;
    public boolean home;
    public List<Boolean> shootoutGoals = new ArrayList<>();

    public SoccerBoxScoreListDescriptor() {
    }

    /**
     * A shootout line needs at least one kick; any other line needs a name in the current
     * language.
     */
    public boolean hasValidData(Context context) {
        if(type == Type.SHOOTOUT){

            return shootoutGoals != null && !shootoutGoals.isEmpty();
        }
        return name != null && !TextUtils.isEmpty(LocalizedStringUtil.getString(context,name));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SoccerBoxScoreListDescriptor.class != o.getClass()){

            return false;
        }
        SoccerBoxScoreListDescriptor that = (SoccerBoxScoreListDescriptor) o;
        return this.type == that.type
                && this.home == that.home
                && Objects.equals(this.name,that.name)
                && Objects.equals(this.detail,that.detail)
                && Objects.equals(this.time,that.time)
                && Objects.equals(this.shootoutGoals,that.shootoutGoals);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type,this.name,this.detail,this.time,this.home,this.shootoutGoals);
    }
}
