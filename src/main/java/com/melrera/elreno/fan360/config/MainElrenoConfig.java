/*
 * Top-level app configuration. It adds app name, version, a navigation target, a global asset URL
 * with metadata, an account-manager flag and a header button to the inherited tab list. equals
 * first requires the inherited tabs and default tab to match, then compares its own fields.
 * haveTabsChanged is a narrower comparison that looks only at the tabs and the header button.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.util.Map;
import java.util.Objects;

public class MainElrenoConfig extends TabListConfig{
    public String app;
    public String version;
    public NavigableDescriptor target;
    public String globalAssetUrl;
    public Map<String,String> globalAssetMetadata;
    public boolean tmNewAccountManager = true;
    /**
     * Defaults to an empty TabConfig rather than null.
     */
    public TabConfig headerButton = new TabConfig();


    @Override
    public boolean equals(Object o) {
        if(this == o){

            return true;
        }
        if(o == null || MainElrenoConfig.class != o.getClass()){

            return false;
        }
        if(!super.equals(o)){

            return false;
        }
        MainElrenoConfig that = (MainElrenoConfig) o;
        // tmNewAccountManager is autoboxed for Objects.equals, which then compares the two boolean
        // values.
        if( !Objects.equals(this.app,that.app)
                ||!Objects.equals(this.version,that.version)
                ||!Objects.equals(this.target,that.target)
                ||!Objects.equals(this.globalAssetUrl,that.globalAssetUrl)
                ||!Objects.equals(this.globalAssetMetadata,that.globalAssetMetadata)
                ||!Objects.equals(this.tmNewAccountManager,that.tmNewAccountManager)
                ||!Objects.equals(this.headerButton,that.headerButton)){

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),this.app,this.version,this.target,this.globalAssetUrl,this.globalAssetMetadata
                ,this.tmNewAccountManager,this.headerButton);
    }

    /**
     * Unlike equals, this ignores defaultTab and every field other than tabs and headerButton. For
     * example, a config that differs only in version returns false here. newConfig is
     * dereferenced, so it must not be null.
     */
    public boolean haveTabsChanged(MainElrenoConfig newConfig) {
        return !Objects.equals(this.tabs,newConfig.tabs)
                || !Objects.equals(this.headerButton,newConfig.headerButton);
    }
}
