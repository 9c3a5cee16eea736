/*
 * Hosts swipeable child fragments under a TabLayout. onCreateView finds the ViewPager and
 * TabLayout and creates the adapter, so addTab can only run after it; each addTab appends a
 * fragment class name, a tag and a white icon, reattaches the adapter and rebuilds the tabs. Page
 * changes and addTab both go through updateTabColors, which pushes the selected fragment's title
 * to the activity and tints the tabs, and the host's own title follows the selected child's.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornefen.ptt.PTTBaseActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.goptt.ptt.R;

import app.attachment.LogFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabHostFragment extends BaseFragment {

    public static final int INITIAL_TAB = 0;

    /**
     * Creates each tab's fragment lazily from the class name stored at its position and reuses it
     * afterwards.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps position to fragment instance, so getCurrentFragment and updateTabColors get the
         * same object on every call instead of a new one.
         */
        public final Map<Integer, Fragment> fragmentCache = new HashMap<>();
        /**
         * Fully qualified fragment class names, one per tab; its size is the page count.
         */
        public final List<String> titles = new ArrayList<>();
        /**
         * Tab tags, kept in step with titles by addTab.
         */
        public final List<String> tags = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                // Reflective creation with no arguments bundle, from the class name stored for
                // this tab.
                fragment = Fragment.instantiate(getAppContext(), titles.get(position), null);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }
    }

    /**
     * Title is always that of the currently selected fragment
     */
    @Override
    public String getTitle() {
        BaseFragment current = getCurrentFragment();
        // Empty while no adapter is set on the pager.
        if (current == null) return "";
        return current.getTitle();
    }

    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * One icon per tab, at the same index as the adapter lists; an entry is null when getContext
     * returned null during addTab.
     */
    public ArrayList<Drawable> tabIcons = new ArrayList<>();
    public boolean keepState = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // layoutId is inherited; the layout is expected to hold the viewpager and tabs_main views
        // looked up below.
        final View rootView = inflater.inflate(layoutId, container, false);
        if (rootView == null) return null;

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page retints the tabs, hides that tab's unread indicator and makes
                // the tab row visible again.
                LogFile.logDebug("TabHostFragment", String.format("onPageSelected %s", position));
                updateTabColors(position);
                setTabUnreadIndicator(position, false);
                setTabsVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // register the page change listener with the pager
        viewPager.addOnPageChangeListener(pageListener);
        // Uses the child fragment manager, so the tab fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_main);
        return rootView;
    }

    /**
     * Must follow onCreateView, which creates pagerAdapter, viewPager and tabLayout.
     */
    public void addTab(String tag, IIcon icon, Class<?> clazz) {

        Context ctx = getContext();
        Drawable tabIcon = null;
        if (ctx != null) {
            IconicsDrawable iconDrawable = new IconicsDrawable(ctx);
            iconDrawable.icon(icon);
            iconDrawable.colorRes(R.color.white);
            tabIcon = iconDrawable;
        }

        pagerAdapter.titles.add(clazz.getName());
        pagerAdapter.tags.add(tag);
        tabIcons.add(tabIcon);

        // Setting the adapter again after each append makes the pager read the new count;
        // setupWithViewPager then recreates the tabs from it, so updateTabColors reapplies the
        // custom views and tints.
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        updateTabColors(tabLayout.getSelectedTabPosition());
    }

    /**
     * Returns null before any adapter is set; otherwise the cached or newly created fragment at
     * the selected tab position.
     */
    public BaseFragment getCurrentFragment() {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        if (adapter == null) return null;
        return (BaseFragment) adapter.getItem(tabLayout.getSelectedTabPosition());
    }

    public void setUnreadIndicatorVisibilityOnTab(int tabNr, boolean show) {
        setTabUnreadIndicator(tabNr, show);
    }

    /**
     * Logs and returns when the tab has no custom view or that view lacks unread_indicator. GONE keeps
     * a hidden indicator from taking space.
     */
    public void setTabUnreadIndicator(int tabNr, boolean show) {
        TabLayout.Tab spec = tabLayout.getTabAt(tabNr);
        View customView = spec != null ? spec.getCustomView() : null;
        if (customView == null) {
            LogFile.logWarn("TabHostFragment", String.format("CustomView for tab nr %d is null", tabNr));
            return;
        }

        View indicator = customView.findViewById(R.id.unread_indicator);
        if (indicator == null) {
            LogFile.logWarn("TabHostFragment", String.format("CustomView for tab nr %d is not null, but indicator is", tabNr));
            return;
        }

        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the activity title from the fragment at tabIndex. Then it tints tabIndex active and
     * every other tab inactive. main_tab is applied only while the tab has no custom view.
     */
    public final void updateTabColors(int tabIndex) {
        PTTBaseActivity activity = getPttActivity();
        if (activity != null) {
            // The title comes from the fragment at tabIndex, which getItem creates if it does not
            // exist yet.
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(tabIndex);
            activity.updateTitle(fragment == null ? "" : fragment.getTitle());
        }
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            Drawable icon = tabIcons.get(i);

            TabLayout.Tab spec = tabLayout.getTabAt(i);
            if (spec != null) {
                if (spec.getCustomView() == null) spec.setCustomView(R.layout.main_tab);
                TextView tabText = (TextView) spec.getCustomView().findViewById(android.R.id.text1);
                Resources resources = getResources();
                if (i == tabIndex) {
                    // MULTIPLY over the white icon leaves the tint color itself; with three tabs
                    // and tabIndex 1, tab 1 gets tab_active and tabs 0 and 2 get tab_inactive, on
                    // both icon and text1.
                    icon.setColorFilter(resources.getColor(R.color.tab_active), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(resources.getColor(R.color.tab_active));
                } else {
                    icon.setColorFilter(resources.getColor(R.color.tab_inactive), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(resources.getColor(R.color.tab_inactive));
                }
                spec.setIcon(icon);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogFile.logDebug("TabHostFragment", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug("TabHostFragment", "onResume()");
        PTTBaseActivity activity = getPttActivity();
        // The title is pushed only while this fragment is the activity's top fragment and isAdded()
        // holds.
        if (isAdded() && activity != null && activity.getCurrentFragment() == this) {
            // The selected child's title, not this host's, goes to the activity.
            activity.updateTitle(getCurrentFragment().getTitle());
        }
    }
}
