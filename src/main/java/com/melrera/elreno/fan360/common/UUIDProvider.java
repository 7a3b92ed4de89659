package com.melrera.elreno.fan360.common;

/**
 * An item with a stable id, used as its adapter item id.
 */
public interface UUIDProvider {

    long getUUID();
}
