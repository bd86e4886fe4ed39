/*
 * Builds one equally weighted TextView tab per fragment, colours the tab of the pager's current
 * item, and sets the ViewPager's height to its current page's content. setupWithViewPager
 * registers a page listener and a global layout listener on the pager once. notifies then rebuilds
 * the tabs and stores fragments and pagerLayout, which fitPager needs. fitPager runs after each
 * rebuild, on each page selection and on every layout pass of the pager's view tree.
 */
package com.midenix.pelrorel.view.custome;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyup.common.utils.UIUtils;

import java.util.List;

/**
 * A row of tabs for a ViewPager, one per page (titles from the adapter's getPageTitle). A tap
 * selects the page; the selected tab is highlighted. Because the pager sits in a ScrollView, the
 * indicator also sizes the pager to the height of the shown page's content (at least
 * MIN_PAGE_DP), measured at the width of the layout that holds the pager.
 */
public class TabIndictor extends LinearLayout {

    /**
     * This is the lowest pager height in dp. It is also used when the current page has no view
     * yet.
     */
    private static final int MIN_PAGE_DP = 300;
    private static final int COLOR_SELECTED = Color.parseColor("#4a82fa");
    private static final int COLOR_NORMAL = Color.parseColor("#9facc8");

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private LinearLayout pagerLayout;
    /**
     * True while pageListener and layoutListener are registered on viewPager, so a repeated setup
     * with the same pager does not add them twice.
     */
    private boolean listening;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
            fitPager();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            fitPager();
        }
    };

    public TabIndictor(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabIndictor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager viewPager, List<Fragment> fragments, LinearLayout pagerLayout) {
        // Switching to another pager detaches both listeners from the old one and clears
        // listening, so the new pager gets them.
        if (this.viewPager != null && this.viewPager != viewPager) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            listening = false;
        }
        this.viewPager = viewPager;
        if (!listening) {
            viewPager.addOnPageChangeListener(pageListener);
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            listening = true;
        }
        notifies(viewPager, fragments, pagerLayout);
    }

    /**
     * The pages changed (a new user): rebuild the tabs and size the pager again.
     */
    public void notifies(ViewPager viewPager, List<Fragment> fragments, LinearLayout pagerLayout) {
        this.fragments = fragments;
        this.pagerLayout = pagerLayout;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The tab count follows fragments.size(), not the adapter's count. Titles come from the
        // adapter and are empty when it is null or returns null.
        for (int i = 0; i < fragments.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter == null ? null : adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the field at click time, so a tab targets whichever pager was set
                    // last.
                    TabIndictor.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the row equally among all tabs.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // This needs the new tabs in place, since select only recolours existing children.
        select(viewPager.getCurrentItem());
        fitPager();
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Sets the pager's height to that of the current page's content.
     */
    private void fitPager() {
        if (viewPager == null || fragments == null || pagerLayout == null) {
            return;
        }
        // Starts at the floor, and a page that measures taller replaces it. For example, with
        // 300dp converting to 900px, a page measuring 1200px gives 1200.
        int height = UIUtils.dip2px(MIN_PAGE_DP);
        int index = viewPager.getCurrentItem();
        // An index beyond the list, or a fragment whose view is not created yet, keeps the floor
        // height.
        View page = index < fragments.size() ? fragments.get(index).getView() : null;
        // pagerLayout's width is 0 before its own layout, and then the screen width is used
        // instead.
        int width = pagerLayout.getWidth() > 0 ? pagerLayout.getWidth() : UIUtils.getScreenWidth();
        if (page != null) {
            // Exact width with unspecified height makes the page report its full content height,
            // as it would inside a ScrollView.
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, page.getMeasuredHeight());
        }
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Setting the height only when it differs ends a cycle. setLayoutParams requests a layout,
        // that layout fires layoutListener, and layoutListener calls fitPager again.
        if (params != null && params.height != height) {
            params.height = height;
            viewPager.setLayoutParams(params);
        }
    }
}
