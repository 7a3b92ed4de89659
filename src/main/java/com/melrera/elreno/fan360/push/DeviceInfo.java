package com.melrera.elreno.fan360.push;

/**
 * Device details sent back in reply to a server ping.
 */
public class DeviceInfo {

    public String registrationId;

    public String deviceModel;

    public String osVersion;

    public String countryCode;

    public String country;

    public String languageCode;

    public String language;

    public String appVersion;

    public String timeZone;

    public DeviceInfo() {
    }
}
