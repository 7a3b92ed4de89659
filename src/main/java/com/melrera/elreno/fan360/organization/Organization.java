package com.melrera.elreno.fan360.organization;

/**
 * An organization (team or league) of the app.
 */
public class Organization {

    public String id;

    public String name;

    public Organization() {
    }
}
