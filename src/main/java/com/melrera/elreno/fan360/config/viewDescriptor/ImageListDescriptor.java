/*
 * Holds the images of one carousel view. hasValidData only checks that the list is non-null and
 * non-empty and does not look inside it, so a list holding only null entries still counts as
 * valid. equals and hashCode add the list to the base descriptor's comparison.
 */
package com.melrera.elreno.fan360.config.viewDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Auto-scrolling carousel of clickable images (ViewType.IMAGE_WIDGET).
 */
public class ImageListDescriptor extends ViewDescriptor{
    public List<ClickableImageDescriptor> images = new ArrayList<>();

    public ImageListDescriptor() {
    }

    @Override
    public boolean hasValidData() {
        return images != null && !images.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ImageListDescriptor.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        ImageListDescriptor that = (ImageListDescriptor) o;
        return Objects.equals(this.images,that.images);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.images);
    }
}
