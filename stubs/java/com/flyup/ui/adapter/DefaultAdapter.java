/*
 * Stand-in for the flyup framework's DefaultAdapter: a BaseAdapter over a list for an
 * AbsListView. Rows are BaseHolders (getHolder); while hasMore() is true a last "more" row
 * (getMoreHolder) follows the data, for which getItem gives null and a click calls onLoadMore().
 * Clicks on data rows go to onItemClickInner(index in the data).
 */
package com.flyup.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.flyup.ui.holder.BaseHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;

    protected AbsListView absListView;
    private List<T> data;
    /** Whether the "more" row is shown; hasMore() answers it unless overridden. */
    protected boolean hasMore;
    /** The holder of the "more" row, as the subclass keeps it. */
    protected BaseHolder moreHolder;

    public DefaultAdapter(AbsListView absListView, List<T> data) {
        this.absListView = absListView;
        this.data = data == null ? new ArrayList<T>() : data;
        if (absListView != null) {
            absListView.setOnItemClickListener(this);
        }
    }

    /** The holder for one data row. */
    protected abstract BaseHolder getHolder();

    /** The holder for the "more" row. */
    protected abstract BaseHolder getMoreHolder();

    /** Called when the "more" row is clicked. */
    public abstract void onLoadMore();

    /** Called with the data index of a clicked row. */
    public abstract void onItemClickInner(int position);

    public boolean hasMore() {
        return hasMore;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Inserts item at index and refreshes the list. */
    public void addItem(T item, int index) {
        data.add(index, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size() + (hasMore() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= data.size() ? TYPE_MORE : TYPE_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_MORE) {
            return getMoreHolder().getRootView();
        }
        BaseHolder holder;
        if (convertView != null && convertView.getTag() instanceof BaseHolder) {
            holder = (BaseHolder) convertView.getTag();
        } else {
            holder = getHolder();
        }
        holder.setData(data.get(position));
        return holder.getRootView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            position -= ((ListView) parent).getHeaderViewsCount();
        }
        if (position < 0) {
            return;
        }
        if (position < data.size()) {
            onItemClickInner(position);
        } else if (hasMore()) {
            onLoadMore();
        }
    }
}
