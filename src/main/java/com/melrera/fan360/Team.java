package com.melrera.fan360;

import java.util.HashMap;
import java.util.Map;

/**
 * A team. The colors are hex strings without the leading '#', for example "1d5e40".
 * abbreviation and shortName are localized, keyed by language.
 */
public class Team {

    public Map<String, String> abbreviation = new HashMap<>();

    public Map<String, String> shortName = new HashMap<>();

    public String lightColor;

    public String darkColor;

    public String leagueId;

    public String conferenceId;

    public String divisionId;

    public Team() {
    }
}
