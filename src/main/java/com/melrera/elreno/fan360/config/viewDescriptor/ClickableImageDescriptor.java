package com.melrera.elreno.fan360.config.viewDescriptor;

import com.melrera.elreno.fan360.common.Asset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One image of an image widget, loaded from imageUrl or else from image, with the target opened
 * by a tap. sponsorAssetMetadata, when present, is sent with the sponsor view and tap events.
 */
public class ClickableImageDescriptor{
    public String imageUrl;
    public Asset image;
    public NavigableDescriptor link;
    public Map<String,String> sponsorAssetMetadata = new HashMap<>();

    public ClickableImageDescriptor() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||ClickableImageDescriptor.class != o.getClass()){

            return false;
        }
        ClickableImageDescriptor that = (ClickableImageDescriptor) o;
        return Objects.equals(this.imageUrl,that.imageUrl)
                && Objects.equals(this.image,that.image)
                && Objects.equals(this.link,that.link)
                && Objects.equals(this.sponsorAssetMetadata,that.sponsorAssetMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.imageUrl,this.image,this.link,this.sponsorAssetMetadata);
    }
}
