package com.melrera.fan360;

import java.util.HashMap;
import java.util.Map;

/**
 * A division of a conference. name is localized, keyed by language.
 */
public class Division {

    public String id;

    public Map<String, String> name = new HashMap<>();

    public Division() {
    }
}
