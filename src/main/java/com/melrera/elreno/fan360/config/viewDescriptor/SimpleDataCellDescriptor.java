package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.Asset;

import java.util.Objects;

/**
 * One cell of a data row: an optional image (round when the asset is circular) and a value. span
 * is the cell's share of the row width; align places the content horizontally.
 */
public class SimpleDataCellDescriptor{

    public enum Alignment{
        LEFT,
        CENTER,
        RIGHT
    }

    public float span = 1f;
    public Asset image;
    public String value;
    public boolean bold;
    public Alignment align = Alignment.LEFT;

    public SimpleDataCellDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||SimpleDataCellDescriptor.class != o.getClass()){

            return false;
        }
        SimpleDataCellDescriptor that = (SimpleDataCellDescriptor) o;
        return Float.compare(this.span,that.span) == 0
                && this.bold == that.bold
                && Objects.equals(this.image,that.image)
                && Objects.equals(this.value,that.value)
                && this.align == that.align;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.span,this.image,this.value,this.bold,this.align);
    }
}
