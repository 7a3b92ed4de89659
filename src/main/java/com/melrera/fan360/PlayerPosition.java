package com.melrera.fan360;

import java.util.HashMap;
import java.util.Map;

/**
 * A playing position. name is localized, keyed by language.
 */
public class PlayerPosition {

    public Map<String, String> name = new HashMap<>();

    public PlayerPosition() {
    }
}
