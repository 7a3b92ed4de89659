/*
 * Value holder for a row border, compared field by field, so two borders with the same color,
 * width and sides are equal and hash alike.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.Objects;

/**
 * Border drawn around a row: its color, its width in dp, and the sides it is drawn on.
 */
public class BorderDescriptor{
    public String hexColor;
    public float width;
    public boolean top;
    public boolean bottom;
    public boolean left;
    public boolean right;

    public BorderDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||BorderDescriptor.class != o.getClass()){

            return false;
        }
        BorderDescriptor that = (BorderDescriptor) o;
        // Float.compare rather than == treats NaN as equal to itself and tells 0.0 from -0.0. This
        // matches the boxed Float that Objects.hash uses for the width.
        return Float.compare(this.width,that.width) == 0
                && this.top == that.top
                && this.bottom == that.bottom
                && this.left == that.left
                && this.right == that.right
                && Objects.equals(this.hexColor,that.hexColor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.hexColor,this.width,this.top,this.bottom,this.left,this.right);
    }
}
