package com.melrera.fan360;

import java.util.List;

/**
 * A player. number is the jersey number and may be null. positions are in the server's order,
 * the first being the default one.
 */
public class Player {

    public String id;

    public String firstName;

    public String lastName;

    public Integer number;

    public String primaryAssetId;

    public List<PlayerPosition> positions;

    public Player() {
    }
}
