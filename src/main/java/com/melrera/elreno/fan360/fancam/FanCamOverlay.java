package com.melrera.elreno.fan360.fancam;

/**
 * A frame the fan cam can draw over a photo. id is the id of the overlay's image asset, and is
 * sent with a photo taken with the overlay.
 */
public class FanCamOverlay {

    public String id;

    public FanCamOverlay() {
    }
}
