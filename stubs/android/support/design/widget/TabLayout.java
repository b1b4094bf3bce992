/*
 * Stand-in for the design library's TabLayout (named), kept small over
 * android.widget.HorizontalScrollView: child 0 is a LinearLayout holding one TextView per tab.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.b.z;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per page title of a ViewPager's adapter, kept in step with the pager: a click
 * on a clickable tab selects it and turns the pager to its page, and a page change selects its tab.
 */
public class TabLayout extends HorizontalScrollView {

    /**
     * One tab of the row.
     */
    public static class Tab {

        private final TabLayout parent;
        private final int position;
        private final TextView view;

        Tab(TabLayout parent, int position, TextView view) {
            this.parent = parent;
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    /**
     * Told when the selected tab changes.
     */
    public interface OnTabSelectedListener {

        /**
         * onTabSelected.
         */
        void a(Tab tab);

        /**
         * onTabUnselected.
         */
        void b(Tab tab);

        /**
         * onTabReselected.
         */
        void c(Tab tab);
    }

    private final LinearLayout tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private ViewPager viewPager;
    private Tab selectedTab;
    private int normalColor = 0xB3FFFFFF;
    private int selectedColor = 0xFFFFFFFF;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and selects the pager's current page without
     * telling the listeners.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        tabs.clear();
        selectedTab = null;
        z adapter = viewPager.getAdapter();
        for (int position = 0; adapter != null && position < adapter.b(); position++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.c(position));
            view.setGravity(Gravity.CENTER);
            view.setAllCaps(true);
            final Tab tab = new Tab(this, position, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isClickable()) {
                        tab.select();
                    }
                }
            });
            tabs.add(tab);
            tabStrip.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectedTab = getTabAt(viewPager.getCurrentItem());
        updateTabColors();
        viewPager.a(new ViewPager.OnPageChangeListener() {
            // Scrolling moves nothing in this stub, whereas the design library's TabLayout slides
            // its indicator and scrolls the tab row as the pager is dragged; this stub draws no
            // indicator at all.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                if (selectedTab == null || selectedTab.position != position) {
                    selectTab(getTabAt(position));
                }
            }

            @Override
            public void a(int state) {
            }
        });
    }

    /**
     * addOnTabSelectedListener.
     */
    public void a(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        updateTabColors();
    }

    /**
     * The tab at this position, or null.
     */
    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /**
     * Selecting the selected tab reselects it. Otherwise the old tab is unselected, the pager
     * turns to the new tab's page, and then the new tab is reported selected.
     */
    void selectTab(Tab tab) {
        if (tab == null) {
            return;
        }
        List<OnTabSelectedListener> current = new ArrayList<>(listeners);
        if (tab == selectedTab) {
            for (OnTabSelectedListener listener : current) {
                listener.c(tab);
            }
            return;
        }
        Tab oldTab = selectedTab;
        selectedTab = tab;
        updateTabColors();
        if (oldTab != null) {
            for (OnTabSelectedListener listener : current) {
                listener.b(oldTab);
            }
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(tab.position);
        }
        for (OnTabSelectedListener listener : current) {
            listener.a(tab);
        }
    }

    private void updateTabColors() {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab == selectedTab);
            tab.view.setTextColor(tab == selectedTab ? selectedColor : normalColor);
        }
    }
}
