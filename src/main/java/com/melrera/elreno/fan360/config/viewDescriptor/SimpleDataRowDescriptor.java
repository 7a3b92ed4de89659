package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A row of data cells (ViewType.SIMPLE_DATA_ROW) with an optional background color, border, and
 * target opened by a tap.
 */
public class SimpleDataRowDescriptor extends ViewDescriptor{
    public List<SimpleDataCellDescriptor> cells = new ArrayList<>();
    public String backgroundHexColor;
    public NavigableDescriptor link;
    public BorderDescriptor border;

    public SimpleDataRowDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return cells != null && !cells.isEmpty();
    }

    /**
     * Any change of the cells, colour, link or border is a change worth a refresh.
     */
    @Override
    public boolean hasContentChanged(ViewDescriptor other) {
        return super.hasContentChanged(other) || !equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SimpleDataRowDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        SimpleDataRowDescriptor that = (SimpleDataRowDescriptor) o;
        return Objects.equals(this.cells,that.cells)
                && Objects.equals(this.backgroundHexColor,that.backgroundHexColor)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.border,that.border);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.cells,this.backgroundHexColor,this.link,this.border);
    }
}
