package com.midenix.pelrorel.one.detail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that shows all its rows: it does not scroll by itself, so a list inside the detail
 * screen's ScrollView takes its full height.
 */
public class OneFullGridLayoutManager extends GridLayoutManager {

    public OneFullGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
