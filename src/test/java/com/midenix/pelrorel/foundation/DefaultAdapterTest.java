package com.midenix.pelrorel.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flyup.ui.adapter.DefaultAdapter;
import com.flyup.ui.holder.BaseHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The inbox's adapter base: a "more" row while hasMore(), null as its item, clicks by data index. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAdapterTest {

    static class TextHolder extends BaseHolder<String> {
        TextView text;

        @Override
        protected View initView() {
            text = new TextView(com.flyup.common.utils.UIUtils.getContext());
            return text;
        }

        @Override
        public void refreshView() {
            text.setText(getData());
        }
    }

    static class Adapter extends DefaultAdapter<String> {
        final List<Integer> clicked = new ArrayList<>();
        int loadMoreCalls;

        Adapter(ListView listView, List<String> data) {
            super(listView, data);
        }

        @Override
        protected BaseHolder getHolder() {
            return new TextHolder();
        }

        @Override
        protected BaseHolder getMoreHolder() {
            moreHolder = new TextHolder();
            moreHolder.setData("more");
            return moreHolder;
        }

        @Override
        public void onLoadMore() {
            loadMoreCalls++;
            hasMore = false;
            notifyDataSetChanged();
        }

        void setHasMore(boolean more) {
            hasMore = more;
        }

        @Override
        public void onItemClickInner(int position) {
            clicked.add(position);
        }
    }

    @Test
    public void moreRowFollowsDataWhileHasMore() {
        ListView listView = new ListView(Robolectric.setupActivity(Activity.class));
        Adapter adapter = new Adapter(listView, new ArrayList<>(Arrays.asList("x", "y")));
        listView.setAdapter(adapter);

        assertEquals(2, adapter.getCount());
        adapter.setHasMore(true);
        assertEquals(3, adapter.getCount());
        assertEquals("y", adapter.getItem(1));
        assertNull(adapter.getItem(2));
        assertEquals("more", ((TextView) adapter.getView(2, null, listView)).getText().toString());
        assertEquals("y", ((TextView) adapter.getView(1, null, listView)).getText().toString());
    }

    @Test
    public void clicksGoToDataIndexAndMoreRowLoadsMore() {
        ListView listView = new ListView(Robolectric.setupActivity(Activity.class));
        listView.addHeaderView(new View(listView.getContext()));
        Adapter adapter = new Adapter(listView, new ArrayList<>(Arrays.asList("x", "y")));
        adapter.setHasMore(true);
        listView.setAdapter(adapter);

        // list positions count the header: 0 header, 1 "x", 2 "y", 3 the more row
        listView.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(1), adapter.clicked);

        listView.performItemClick(null, 3, 3);
        assertEquals(1, adapter.loadMoreCalls);
        assertEquals(Arrays.asList(1), adapter.clicked);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void nullDataStartsEmptyAndAddItemInserts() {
        ListView listView = new ListView(Robolectric.setupActivity(Activity.class));
        Adapter adapter = new Adapter(listView, null);
        adapter.addItem("first", 0);
        adapter.addItem("zero", 0);
        assertEquals(Arrays.asList("zero", "first"), adapter.getData());
    }
}
