package com.melrera.fan360;

/**
 * A lineup entry, pointing at its player by id.
 */
public class PlayerPositionMetadata {

    public String playerId;

    public PlayerPositionMetadata() {
    }
}
