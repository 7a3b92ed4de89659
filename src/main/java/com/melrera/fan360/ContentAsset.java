package com.melrera.fan360;

/**
 * An asset stored on the content server. id is the key used to build the asset's binary link.
 */
public class ContentAsset {

    public String id;

    public ContentAsset() {
    }
}
