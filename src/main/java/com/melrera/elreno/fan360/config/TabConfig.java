/*
 * Describes one tab: a map of names, a metadata list, a navigation target, widget and icon names,
 * and flags for authentication and alert. getKey turns navigationValue into a TabConfigTypeCode
 * when it names a known constant. equals and hashCode cover the same eight fields, which keeps
 * them consistent in lists and hash-based collections.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TabConfig{
    /**
     * name and metaData start as empty collections rather than null.
     */
    public Map<String,String> name = new HashMap<>();
    public List<DescriptorMetadata> metaData = new ArrayList<>();
    public NavigationType navigationType;
    public String navigationValue;
    public String  widgetName;
    public String icon;
    public boolean requiresAuthentication = false;
    public boolean alert;

    /**
     * Returns null when navigationValue is null or does not exactly match a constant name. Because
     * valueOf is case-sensitive, a value that differs only in case also yields null.
     */
    public TabConfigTypeCode getKey() {
        TabConfigTypeCode key = null;
        try{
            if(navigationValue != null){

                // valueOf throws IllegalArgumentException for an unknown name; the catch below
                // leaves the key as null instead.
                key = TabConfigTypeCode.valueOf(navigationValue);
            }
        } catch(Exception e){
            // if the config adds a tab that this version of the app doesn't understand, this will cause the app crash.
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null ||TabConfig.class != o.getClass()){

            return false;
        }
        TabConfig tabConfig = (TabConfig) o;
        if( this.requiresAuthentication != tabConfig.requiresAuthentication
                ||this.alert != tabConfig.alert
                ||!Objects.equals(this.name,tabConfig.name)
                ||!Objects.equals(this.metaData,tabConfig.metaData)
                ||this.navigationType != tabConfig.navigationType
                ||!Objects.equals(this.navigationValue,tabConfig.navigationValue)
                ||!Objects.equals(this.icon,tabConfig.icon)
                ||!Objects.equals(this.widgetName,tabConfig.widgetName)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals checks, multiplying by 31 at each step. Null fields
        // contribute 0 and booleans contribute 1 or 0, so, for example, changing only alert from
        // false to true raises the hash by exactly 1.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (metaData != null ? metaData.hashCode() : 0);
        result = 31 * result + (navigationType != null ? navigationType.hashCode() : 0);
        result = 31 * result + (navigationValue != null ? navigationValue.hashCode() : 0);
        result = 31 * result + (widgetName != null ? widgetName.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (requiresAuthentication ? 1 : 0);
        result = 31 * result + (alert ? 1 : 0);
        return result;
    }
}
