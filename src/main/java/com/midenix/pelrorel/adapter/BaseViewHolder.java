package com.midenix.pelrorel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseRecyclerViewAdapter: shows one data item (null for a header or a row past the
 * data) at its adapter position.
 *
 * @param <T> the item type
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData2View(T data, int position);
}
