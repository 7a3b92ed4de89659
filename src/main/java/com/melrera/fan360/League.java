package com.melrera.fan360;

import java.util.HashMap;
import java.util.Map;

/**
 * A league. name is localized, keyed by language.
 */
public class League {

    public String id;

    public Map<String, String> name = new HashMap<>();

    public League() {
    }
}
