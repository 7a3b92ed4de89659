/*
 * Holds an ordered list of tabs and the index of the default tab, and compares and hashes by both.
 */
package com.melrera.elreno.fan360.config;

import java.util.List;

public class TabListConfig {
    public List<TabConfig> tabs;
    public int defaultTab;

    @Override
    public int hashCode() {
        int result = tabs != null ? tabs.hashCode() : 0;
        result = 31 * result + defaultTab;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TabListConfig that = (TabListConfig) o;

        if (defaultTab != that.defaultTab) return false;
        // Null tabs equal only null tabs; otherwise the lists are compared element by element with
        // TabConfig.equals.
        return tabs != null ? tabs.equals(that.tabs) : that.tabs == null;

    }
}
