package com.melrera.elreno.fan360.enums;

/**
 * Types of asset. An ICON asset names a bundled icon instead of an image to download.
 */
public enum AssetTypeCode {
    PRIMARY_IMAGE,
    ICON
}
