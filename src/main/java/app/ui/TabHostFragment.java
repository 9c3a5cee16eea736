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
import com.dornefen.ptt.fragments.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.goptt.ptt.R;

import app.attachment.LogFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts fragments in a view pager with a tab strip. titles, tags and tabIcons are parallel lists
 * indexed by tab position, and addTab appends to all three.
 */
public class TabHostFragment extends PttFragment {

    public static final int INITIAL_TAB = 0;

    public class TabPagerAdapter extends e.l.c.h0 {

        public final Map<Integer, e.l.c.m_2> fragmentCache = new HashMap<>();
        public final List<String> titles = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();

        public TabPagerAdapter(e.l.c.c0 fm) {
            super(fm);
        }

        @Override
        public int c() {
            return titles.size();
        }

        /**
         * titles holds class names, not display text. The fragment made from each is cached per
         * position, so each tab keeps one instance.
         */
        @Override
        public e.l.c.m_2 e(int position) {
            e.l.c.m_2 r = fragmentCache.get(position);
            if (r == null) {
                r = e.l.c.m_2.H(getAppContext(), titles.get(position), null);
                fragmentCache.put(position, r);
            }
            return r;
        }
    }

    /**
     * Title is always that of the currently selected fragment
     */
    @Override
    public String getTitle() {
        PttFragment current = getCurrentFragment();
        // Empty string while no adapter is set.
        if (current == null) return "";
        return current.getTitle();
    }

    public TabPagerAdapter pagerAdapter;
    public CustomViewPager viewPager;
    public TabLayout tabLayout;
    public ArrayList<Drawable> tabIcons = new ArrayList<>();
    public boolean keepState = true;

    @Override
    public View X(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View ctView = inflater.inflate(layoutResId, container, false);
        if (ctView == null) return null;

        viewPager = (CustomViewPager) ctView.findViewById(R.id.viewpager);
        e.a0.a.b_2.i_2 pageListener = new e.a0.a.b_2.i_2() {
            @Override
            public void a(int i, float v, int i1) {

            }

            // On a page change, refresh colours and title, clear that tab's unread mark and show
            // the tabs.
            @Override
            public void c(int i) {
                LogFile.logDebug("TabHostFragment", String.format("onPageSelected %s", i));
                updateTabColors(i);
                setTabUnreadIndicator(i, false);
                setTabsVisibility(View.VISIBLE);
            }

            @Override
            public void b(int i) {

            }
        };
        // register the page change listener with the pager
        if (viewPager.c0 == null) {
            viewPager.c0 = new ArrayList<>();
        }
        viewPager.c0.add(pageListener);
        // pagerAdapter exists only after this runs, so addTab and updateTabColors must come after
        // view creation.
        pagerAdapter = new TabPagerAdapter(l());

        tabLayout = (TabLayout) ctView.findViewById(R.id.tabs_main);
        return ctView;
    }

    /**
     * A missing context leaves the icon null. The adapter is set again after each append and the
     * tabs are rebuilt, so the new tab appears.
     */
    public void addTab(String tag, b.i.b.d.a icon, Class<?> clazz) {

        Context ctx = m();
        Drawable id = null;
        if (ctx != null) {
            b.i.b.b_2 iconDrawable = new b.i.b.b_2(ctx);
            iconDrawable.i(icon);
            iconDrawable.e(R.color.white);
            id = iconDrawable;
        }

        pagerAdapter.titles.add(clazz.getName());
        pagerAdapter.tags.add(tag);
        tabIcons.add(id);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        updateTabColors(tabLayout.getSelectedTabPosition());
    }

    public PttFragment getCurrentFragment() {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        if (adapter == null) return null;
        return (PttFragment) adapter.e(tabLayout.getSelectedTabPosition());
    }

    /**
     * Logs and returns when the tab has no spec.e or that view lacks unread_indicator. GONE keeps
     * a hidden indicator from taking space.
     */
    public void setTabUnreadIndicator(int tabNr, boolean show) {
        TabLayout.g_2 spec = tabLayout.g(tabNr);
        View sv = spec != null ? spec.e : null;
        if (sv == null) {
            LogFile.logWarn("TabHostFragment", String.format("CustomView for tab nr %d is null", tabNr));
            return;
        }

        View indc = sv.findViewById(R.id.unread_indicator);
        if (indc == null) {
            LogFile.logWarn("TabHostFragment", String.format("CustomView for tab nr %d is not null, but indicator is", tabNr));
            return;
        }

        indc.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the activity title from the fragment at tabIndex. Then it tints tabIndex active and
     * every other tab inactive. main_tab is applied only while spec.e is null.
     */
    public final void updateTabColors(int tabIndex) {
        PTTBaseActivity activity = getPttActivity();
        if (activity != null) {
            PttFragment fragment = (PttFragment) pagerAdapter.e(tabIndex);
            activity.updateTitle(fragment == null ? "" : fragment.getTitle());
        }
        for (int ii = 0; ii < pagerAdapter.c(); ++ii) {
            Drawable d = (Drawable) tabIcons.get(ii);

            TabLayout.g_2 spec = tabLayout.g(ii);
            if (spec != null) {
                if (spec.e == null) spec.a(R.layout.main_tab);
                TextView tabText = (TextView) spec.e.findViewById(android.R.id.text1);
                Resources resources = A();
                if (ii == tabIndex) {
                    d.setColorFilter(resources.getColor(R.color.tab_active), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(resources.getColor(R.color.tab_active));
                } else {
                    d.setColorFilter(resources.getColor(R.color.tab_inactive), PorterDuff.Mode.MULTIPLY);
                    tabText.setTextColor(resources.getColor(R.color.tab_inactive));
                }
                spec.b(d);
            }
        }
    }

    @Override
    public void i0() {
        J = true;

        LogFile.logDebug("TabHostFragment", "onPause()");
    }

    @Override
    public void n0() {
        super.n0();
        LogFile.logDebug("TabHostFragment", "onResume()");
        PTTBaseActivity activity = getPttActivity();
        // The title is pushed only while this fragment is the activity's top fragment and I()
        // holds.
        if (I() && activity != null && activity.getTopFragment() == this) {
            activity.updateTitle(getCurrentFragment().getTitle());
        }
    }
}
