package com.melrera.fan360;

/**
 * How the server crops an image to the requested size. The name is sent as the
 * imageCroppingStrategy query value.
 */
public enum ImageCropType {
    CENTER,
    TOP,
    NONE
}
