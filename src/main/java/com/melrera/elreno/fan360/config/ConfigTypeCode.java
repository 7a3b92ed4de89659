package com.melrera.elreno.fan360.config;

/**
 * Type of a server config. The name is also sent as the type query value when configs are
 * fetched by type.
 */
public enum ConfigTypeCode{
    PROFILE_TERMS_OF_SERVICE
}
