package com.melrera.elreno.fan360.push;

import com.melrera.elreno.fan360.enums.PushPlatformTypeCode;

/**
 * Registration of this device for push. oldDeviceRegistrationId is the id registered before, so
 * the server can replace it with the new one.
 */
public class Device {

    public String oldDeviceRegistrationId;

    public String newDeviceRegistrationId;

    public String orgId;

    public PushPlatformTypeCode platformType;

    public String applicationKey;

    public Device() {
    }
}
