/*
 * Holds a titled soccer box-score section: a localized header map and an ordered list of lines.
 * hasValidData is not overridden, so the inherited check lets every section through. Equality and
 * hashing add header and items to the inherited id, type and sponsor.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A titled section of a soccer box score (ViewType.SOCCER_BOX_SCORE), one line per item.
 */
public class SoccerBoxScoreSectionDescriptor extends ViewDescriptor{
    public Map<String,String> header = new HashMap<>();
    public List<SoccerBoxScoreListDescriptor> items = new ArrayList<>();

    public SoccerBoxScoreSectionDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SoccerBoxScoreSectionDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        SoccerBoxScoreSectionDescriptor that = (SoccerBoxScoreSectionDescriptor) o;
        // Items compare as a list, so the same lines in another order make two sections unequal.
        return Objects.equals(this.header,that.header)
                && Objects.equals(this.items,that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.header,this.items);
    }
}
