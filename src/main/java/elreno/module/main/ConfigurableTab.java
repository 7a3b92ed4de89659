package elreno.module.main;

import com.melrera.elreno.fan360.config.TabConfig;

/**
 * A home tab fragment that wants the config entry it was created for. HomeTabActivity hands it
 * over once the fragment is attached.
 */
public interface ConfigurableTab {

    void configureTab(TabConfig tabConfig);
}
