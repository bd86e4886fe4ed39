/*
 * Drives a BaseRecyclerViewAdapter subclass inside a Robolectric activity to check paging through
 * its footer row. show() builds a RecyclerView, attaches a PagedAdapter and lays it out at a fixed
 * 480x1600 size. settle() alternates idling the main looper with new layouts, so loads started by
 * the footer can run and their new rows get bound. PagedAdapter counts its loads and can fail one
 * load on request, so each test sets those fields, settles, and then reads the adapter's data,
 * item count and bound holders.
 */
package com.midenix.pelrorel.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.adapter.BaseRecyclerViewAdapter;
import com.midenix.pelrorel.adapter.BaseViewHolder;
import com.midenix.pelrorel.adapter.MoreViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A BaseRecyclerViewAdapter whose hasMore() is true shows the MoreViewHolder footer, which loads and appends pages. */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewAdapterLoadMoreTest {

    /** Two more pages of three rows after the first three; a null page stands for a failed load. */
    static class PagedAdapter extends BaseRecyclerViewAdapter<String> {
        /**
         * Pages still to serve. hasMore() is true while this is above zero, and show() overwrites
         * it to choose how many pages a test gets.
         */
        int pagesLeft = 2;
        int loads;
        /**
         * One-shot failure switch: the next onLoadMore call clears it and returns null instead of
         * a page, without using up a page.
         */
        boolean failNext;
        /**
         * Positions received by both the click and the long-click callbacks, in arrival order.
         */
        final List<Integer> clicked = new ArrayList<>();

        PagedAdapter(RecyclerView recyclerView, List<String> data) {
            super(recyclerView, data);
        }

        @Override
        protected boolean hasMore() {
            return pagesLeft > 0;
        }

        @Override
        protected List onLoadMore() {
            loads++;
            if (failNext) {
                failNext = false;
                return null;
            }
            // With the default of two pages, the first load sees pagesLeft 2 and names its rows
            // p1-*, and the second sees 1 and names them p2-*. The count drops only after the name
            // is taken.
            int page = 3 - pagesLeft;
            pagesLeft--;
            return new ArrayList<>(Arrays.asList("p" + page + "-0", "p" + page + "-1", "p" + page + "-2"));
        }

        @Override
        protected void onItemClicked(View v, int position) {
            clicked.add(position);
        }

        @Override
        protected boolean onItemLongClicked(View v, int position) {
            clicked.add(position);
            return true;
        }

        @Override
        protected BaseViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
            // Rows are bare TextViews, so tests can read the bound string straight from itemView.
            return new BaseViewHolder<String>(new TextView(parent.getContext())) {
                @Override
                public void bindData2View(String data, int position) {
                    ((TextView) itemView).setText(data);
                }
            };
        }
    }

    private RecyclerView recyclerView;

    private PagedAdapter show(List<String> data) {
        return show(data, 2, null);
    }

    private PagedAdapter show(List<String> data, int pages, String header) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        PagedAdapter adapter = new PagedAdapter(recyclerView, data);
        // Set before setAdapter, so the first layout already decides from hasMore() whether the
        // footer row appears.
        adapter.pagesLeft = pages;
        if (header != null) {
            TextView headerView = new TextView(activity);
            headerView.setText(header);
            // The header holder is installed before the adapter is attached. Its bind does
            // nothing, so the view keeps the text set just above.
            adapter.setHeaderHolder(new BaseViewHolder<String>(headerView) {
                @Override
                public void bindData2View(String data, int position) {
                }
            });
        }
        recyclerView.setAdapter(adapter);
        // A RecyclerView binds holders only during layout, so without this
        // findViewHolderForAdapterPosition would return null.
        layout();
        return adapter;
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
    }

    private void settle() {
        // Ten rounds of idle plus layout give each footer-triggered load time to finish and the
        // next footer bind time to happen. The first test expects both pages loaded within these
        // rounds.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            layout();
        }
    }

    /**
     * Only valid for a MoreViewHolder: a plain row has no more_loading_text view.
     */
    private static String footerText(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.more_loading_text)).getText().toString();
    }

    @Test
    public void footerLoadsPagesUntilNoMore() {
        PagedAdapter adapter = show(new ArrayList<>(Arrays.asList("a", "b", "c")));

        // Three rows plus the footer row, before any load has run.
        assertEquals(3 + 1, adapter.getItemCount());
        RecyclerView.ViewHolder footer = recyclerView.findViewHolderForAdapterPosition(3);
        assertTrue(footer instanceof MoreViewHolder);
        assertEquals("正在加载…", footerText(footer));

        settle();

        // Both pages loaded gives 3 + 3 + 3 = 9 rows. With hasMore now false the footer row is
        // gone, so the count is 9 rather than 10.
        assertEquals(2, adapter.loads);
        assertEquals(Arrays.asList("a", "b", "c", "p1-0", "p1-1", "p1-2", "p2-0", "p2-1", "p2-2"), adapter.getData());
        assertFalse(adapter.hasMore());
        assertEquals(9, adapter.getItemCount());
        assertEquals("p2-2", ((TextView) recyclerView.findViewHolderForAdapterPosition(8).itemView).getText().toString());
    }

    @Test
    public void failedPageShowsRetryAndLoadsAgainOnClick() {
        PagedAdapter adapter = show(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Only one page remains and the first load fails, so the first settle yields one load and
        // no new rows.
        adapter.pagesLeft = 1;
        adapter.failNext = true;

        settle();

        assertEquals(1, adapter.loads);
        assertEquals(3, adapter.getData().size());
        RecyclerView.ViewHolder footer = recyclerView.findViewHolderForAdapterPosition(3);
        assertTrue(footer instanceof MoreViewHolder);
        assertEquals("加载失败，点击重试", footerText(footer));

        // Clicking the footer in its failed state starts another load. It succeeds, giving 3 + 3 =
        // 6 rows, and with pagesLeft now 0 no footer is counted.
        footer.itemView.performClick();
        settle();

        assertEquals(2, adapter.loads);
        assertEquals(6, adapter.getData().size());
        assertEquals(6, adapter.getItemCount());
    }

    @Test
    public void withAHeaderRowsGiveTheirDataIndexAndClearKeepsTheHeader() {
        List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // Zero pages means no footer row, and the header shifts every adapter position up by one.
        PagedAdapter adapter = show(data, 0, "header");
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        recyclerView.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        // Position 1 (the first row after the header) reports 0 and position 3 reports 2, so
        // callbacks receive indices into the data list, not adapter positions.
        assertEquals(Arrays.asList(0, 2), adapter.clicked);

        // After clearing, the header view is the only child left laid out.
        adapter.clear(data);
        settle();
        assertEquals(1, recyclerView.getChildCount());
        assertEquals("header", ((TextView) recyclerView.getChildAt(0)).getText().toString());
    }
}
