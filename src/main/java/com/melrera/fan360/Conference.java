package com.melrera.fan360;

import java.util.HashMap;
import java.util.Map;

/**
 * A conference of a league. name is localized, keyed by language.
 */
public class Conference {

    public String id;

    public Map<String, String> name = new HashMap<>();

    public Conference() {
    }
}
