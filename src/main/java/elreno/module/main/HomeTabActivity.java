package elreno.module.main;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.MainElrenoConfig;
import com.melrera.elreno.fan360.config.TabConfig;
import com.melrera.elreno.fan360.config.TabConfigTypeCode;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import elreno.ElrenoConfig;
import elreno.manager.AuthenticationManager;
import elreno.module.ModuleActivity;
import elreno.module.alerts.NotificationIndicator;
import elreno.module.alerts.TabConfigRefreshThread;
import elreno.providers.ElrenoConfigProvider;
import elreno.providers.PushDialogProvider;
import elreno.util.ActionBarHelper;
import elreno.util.ElrenoNavigator;
import elreno.util.LocalizedStringUtil;
import elreno.util.ResourceUtil;
import elreno.util.TabUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.TabNameProvider;

/**
 * The home screen: one page per tab of the navigation config, each the fragment TabUtil names for
 * the tab type, with a tab bar showing the configured icon and name and a dot while the tab has
 * unread alerts. The tabs are rebuilt whenever the config's tabs change; the config's header
 * button becomes an action of the toolbar.
 */
public class HomeTabActivity extends ModuleActivity implements NotificationIndicator {

    /**
     * Fragment argument holding the tab type. BaseViewPageFragment asks for the page of that type
     * and also sends every String argument, this one included, as a query parameter.
     */
    public static final String PAGE_CONFIG_TYPE = "pageType";

    private ViewPager mViewPager;
    private LinearLayout mTabBar;
    private HomeTabsAdapter mAdapter;
    private MainElrenoConfig mConfig;
    private TabConfigRefreshThread mTabRefreshThread;
    private boolean mSelectDefaultTab;
    private boolean mTabsSignedIn;
    private int mSelectedTabColor;
    private int mUnselectedTabColor;

    @Override
    public int getContentResourceID() {
        return R.layout.home_tab_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedTabColor = ElrenoConfig.callToActionColor(this);
        mUnselectedTabColor = ContextCompat.getColor(this, R.color.home_tab_unselected);

        mViewPager = findViewById(R.id.homeViewPager);
        mTabBar = findViewById(R.id.homeTabBar);
        mAdapter = new HomeTabsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedTab(position);
            }
        });

        // A restored pager comes back on its own page; a new screen opens on the default tab.
        mSelectDefaultTab = savedInstanceState == null;

        ElrenoConfigProvider.getInstance(this).getObservableConfigData().observe(this, this::onConfigChanged);
        TabConfigRefreshThread.getLiveConfig().observe(this, this::updateAlerts);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Home is the root of the app, so it has no up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (savedInstanceState == null && ElrenoConfig.hasPush()) {
            PushDialogProvider.showPushDialogIfNotOptedOut(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unread alerts belong to a signed-in customer; anonymous users have none.
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
        if (authenticationManager.isAuthenticated(this)) {
            mTabRefreshThread = new TabConfigRefreshThread(authenticationManager.getAuthenticatedCustomerId(this), this);
            mTabRefreshThread.start();
        }
        // A sign-in started from a page comes back to this screen: the tabs follow the new state.
        if (mConfig != null && mTabsSignedIn != authenticationManager.isAuthenticated(this)) {
            buildTabs();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTabRefreshThread != null) {
            mTabRefreshThread.quitSafely();
            mTabRefreshThread = null;
        }
    }

    private void onConfigChanged(MainElrenoConfig config) {
        if (config == null) {
            return;
        }
        boolean rebuild = mConfig == null || mConfig.haveTabsChanged(config);
        mConfig = config;
        if (rebuild) {
            buildTabs();
        }
    }

    private void buildTabs() {
        List<HomeTab> tabs = new ArrayList<>();
        int defaultPosition = 0;
        mTabsSignedIn = AuthenticationManager.getInstance().isAuthenticated(this);
        if (mConfig.tabs != null) {
            for (int i = 0; i < mConfig.tabs.size(); i++) {
                TabConfig tabConfig = mConfig.tabs.get(i);
                TabConfigTypeCode type = tabConfig == null ? null : tabConfig.getKey();
                // A tab type this version does not know, or one whose module is not in the app,
                // gets no tab; nor does a tab for members while no one is signed in.
                String fragmentName = type == null ? null : TabUtil.getFragmentForTabType(type);
                if (fragmentName == null || (tabConfig.requiresAuthentication && !mTabsSignedIn)) {
                    continue;
                }
                if (i == mConfig.defaultTab) {
                    defaultPosition = tabs.size();
                }
                tabs.add(new HomeTab(tabConfig, type, fragmentName, tabs.size()));
            }
        }

        mAdapter.setTabs(tabs);
        buildTabBar(tabs);
        updateAlerts(TabConfigRefreshThread.getLiveConfig().getValue());

        if (mSelectDefaultTab) {
            mViewPager.setCurrentItem(defaultPosition, false);
        }
        // Later rebuilds come from a changed config and open on its default tab.
        mSelectDefaultTab = true;
        showSelectedTab(mViewPager.getCurrentItem());
        invalidateOptionsMenu();
    }

    private void buildTabBar(List<HomeTab> tabs) {
        mTabBar.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < tabs.size(); i++) {
            TabConfig tabConfig = tabs.get(i).config;
            View tabView = inflater.inflate(R.layout.home_tab_item, mTabBar, false);

            ImageView icon = (ImageView) tabView.findViewById(R.id.homeTabIcon);
            int iconId = ResourceUtil.getGalleryIconFromStringValue(this, tabConfig.icon);
            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) tabView.findViewById(R.id.homeTabName)).setText(LocalizedStringUtil.getString(this, tabConfig.name));
            tabView.findViewById(R.id.homeTabAlert).setVisibility(tabConfig.alert ? View.VISIBLE : View.GONE);

            final int position = i;
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position, false));
            mTabBar.addView(tabView);
        }
        // A single page needs no tab bar.
        mTabBar.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void showSelectedTab(int position) {
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            View tabView = mTabBar.getChildAt(i);
            int color = i == position ? mSelectedTabColor : mUnselectedTabColor;
            tabView.setSelected(i == position);
            ((ImageView) tabView.findViewById(R.id.homeTabIcon)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((TextView) tabView.findViewById(R.id.homeTabName)).setTextColor(color);
        }
        showTabTitle(position);
    }

    private void showTabTitle(int position) {
        if (position < mAdapter.getCount()) {
            ActionBarHelper.setTitle(this, mAdapter.getTabName(position));
        }
    }

    /**
     * Shows the alert dot of each tab as the polled tab list says, matching tabs by type. Tabs the
     * list does not name keep their dot.
     */
    private void updateAlerts(List<TabConfig> polledTabs) {
        if (polledTabs == null) {
            return;
        }
        List<HomeTab> tabs = mAdapter.getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            for (TabConfig polledTab : polledTabs) {
                if (polledTab != null && Objects.equals(tabs.get(i).config.navigationValue, polledTab.navigationValue)) {
                    setAlertVisible(i, polledTab.alert);
                    break;
                }
            }
        }
    }

    private void setAlertVisible(int position, boolean visible) {
        if (position < mTabBar.getChildCount()) {
            mTabBar.getChildAt(position).findViewById(R.id.homeTabAlert).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The notifications list has shown its new alerts, so the notifications tab loses its dot.
     */
    @Override
    public void expired() {
        List<HomeTab> tabs = mAdapter.getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).type == TabConfigTypeCode.NOTIFICATIONS) {
                setAlertVisible(i, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem headerButtonItem = menu.findItem(R.id.homeHeaderButton);
        NavigableDescriptor target = getHeaderButtonTarget();
        boolean showHeaderButton = ViewDescriptorUtils.isValidNavigation(target);
        headerButtonItem.setVisible(showHeaderButton);
        if (showHeaderButton) {
            String name = LocalizedStringUtil.getString(this, target.name);
            if (name != null) {
                headerButtonItem.setTitle(name);
            }
            int iconId = ResourceUtil.getGalleryIconFromStringValue(this, mConfig.headerButton.icon);
            if (iconId != 0) {
                headerButtonItem.setIcon(iconId);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeHeaderButton) {
            NavigableDescriptor target = getHeaderButtonTarget();
            if (ViewDescriptorUtils.isValidNavigation(target)) {
                ElrenoNavigator.navigateInternally(this, ElrenoNavigator.generateIntent(this, target));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The header button of the config as a navigation target, or null without a config or while
     * it is for members and no one is signed in.
     */
    private NavigableDescriptor getHeaderButtonTarget() {
        if (mConfig == null || mConfig.headerButton == null
                || (mConfig.headerButton.requiresAuthentication && !mTabsSignedIn)) {
            return null;
        }
        TabConfig headerButton = mConfig.headerButton;
        NavigableDescriptor target = new NavigableDescriptor();
        target.navigationType = headerButton.navigationType;
        target.navigationValue = headerButton.navigationValue;
        target.name = headerButton.name;
        target.metaData = headerButton.metaData;
        return target;
    }

    @Override
    public void onBackPressed() {
        // A web tab goes back through its pages first; an open full-screen player is closed first
        // by the base class.
        Fragment currentTab = mAdapter.getCurrentFragment();
        if (getSupportFragmentManager().findFragmentByTag(FULL_SCREEN_FRAGMENT) == null
                && currentTab instanceof FullWebViewFragment
                && currentTab.getView() != null
                && ((FullWebViewFragment) currentTab).navigateBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * One shown tab: its config entry, type and fragment class.
     */
    private static class HomeTab {
        final TabConfig config;
        final TabConfigTypeCode type;
        final String fragmentName;
        /**
         * Names the tab's fragment in the fragment manager. Equal for the same tab at the same
         * place, so a recreated screen finds its restored fragments again.
         */
        final long id;

        HomeTab(TabConfig config, TabConfigTypeCode type, String fragmentName, int position) {
            this.config = config;
            this.type = type;
            this.fragmentName = fragmentName;
            this.id = ((long) position << 32) | (Objects.hash(config.navigationValue, config.metaData) & 0xFFFFFFFFL);
        }

        /**
         * The tab type under PAGE_CONFIG_TYPE and each metadata value under its deep-link name, the
         * names the tab fragments read.
         */
        Bundle createArguments() {
            Bundle arguments = new Bundle();
            arguments.putString(PAGE_CONFIG_TYPE, type.toString());
            if (config.metaData != null) {
                for (DescriptorMetadata metadata : config.metaData) {
                    if (metadata != null && metadata.type != null) {
                        arguments.putString(metadata.type.getDeepLinkArgName(), metadata.value);
                    }
                }
            }
            return arguments;
        }
    }

    /**
     * Pages of the tabs. Fragments are found again by the tab id, so after a config change the
     * pages of tabs that are gone are dropped and new tabs get new fragments. The visible page
     * gets the user-visible hint, which the tab fragments refresh on.
     */
    private class HomeTabsAdapter extends FragmentPagerAdapter {

        private List<HomeTab> mTabs = Collections.emptyList();
        private final Map<Fragment, HomeTab> mFragmentTabs = new IdentityHashMap<>();
        private final List<Fragment> mToConfigure = new ArrayList<>();
        private Fragment mCurrentFragment;

        HomeTabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        void setTabs(List<HomeTab> tabs) {
            mTabs = tabs;
            // Pages whose tab is still there (they are attached) move to its new entry and take its
            // config again.
            for (Map.Entry<Fragment, HomeTab> entry : mFragmentTabs.entrySet()) {
                HomeTab tab = findTab(entry.getValue().id);
                if (tab != null) {
                    entry.setValue(tab);
                    if (entry.getKey() instanceof ConfigurableTab) {
                        ((ConfigurableTab) entry.getKey()).configureTab(tab.config);
                    }
                }
            }
            notifyDataSetChanged();
        }

        private HomeTab findTab(long id) {
            for (HomeTab tab : mTabs) {
                if (tab.id == id) {
                    return tab;
                }
            }
            return null;
        }

        List<HomeTab> getTabs() {
            return mTabs;
        }

        Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * The name a TabNameProvider page gives itself, else the configured name.
         */
        String getTabName(int position) {
            HomeTab tab = mTabs.get(position);
            for (Map.Entry<Fragment, HomeTab> entry : mFragmentTabs.entrySet()) {
                if (entry.getValue() == tab && entry.getKey() instanceof TabNameProvider) {
                    String name = ((TabNameProvider) entry.getKey()).getTabName();
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
            }
            return LocalizedStringUtil.getString(HomeTabActivity.this, tab.config.name);
        }

        @Override
        public Fragment getItem(int position) {
            HomeTab tab = mTabs.get(position);
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), tab.fragmentName);
            fragment.setArguments(tab.createArguments());
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return mTabs.get(position).id;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentTabs.put(fragment, mTabs.get(position));
            if (fragment instanceof ConfigurableTab) {
                mToConfigure.add(fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragmentTabs.remove(object);
        }

        @Override
        public int getItemPosition(Object object) {
            HomeTab tab = mFragmentTabs.get(object);
            int position = tab == null ? -1 : mTabs.indexOf(findTab(tab.id));
            return position >= 0 ? position : POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentFragment = (Fragment) object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // New pages are attached now, so they can take their config (and may set the title).
            if (!mToConfigure.isEmpty()) {
                for (Fragment fragment : mToConfigure) {
                    HomeTab tab = mFragmentTabs.get(fragment);
                    if (tab != null) {
                        ((ConfigurableTab) fragment).configureTab(tab.config);
                    }
                }
                mToConfigure.clear();
                showTabTitle(mViewPager.getCurrentItem());
            }
        }
    }
}
